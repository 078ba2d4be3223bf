package jp.co.weltalin.android.weather.core.radar.map.wind

/**
 * The wind forecast runs on offer: the shared time steps and each model's grid.
 *
 * @property baseTime the run's base time, "now" on the time slider
 * @property baseTimeIndex index of [baseTime] in [timeList]
 */
data class WindInfo(
    val baseTime: Long,
    val baseTimeIndex: Int,
    val timeList: List<Long>,
    val msm: ModelProperties,
    val gsm: ModelProperties,
) {
    fun propertiesOf(model: WindModel): ModelProperties = when (model) {
        WindModel.MSM -> msm
        WindModel.GSM -> gsm
    }

    /** Time [offset] steps from the base time; null outside the list. */
    fun timeAt(offset: Int): Long? = timeList.getOrNull(baseTimeIndex + offset)

    /**
     * The grid of one model: corners, steps, point counts, and the range that the mesh image's
     * channel values 0..255 stand for.
     *
     * @property topSpaceIndexCount rows dropped at the north edge (GSM is cut to ±85°)
     */
    data class ModelProperties(
        val model: WindModel,
        val baseTime: Long,
        val startLat: Double,
        val endLat: Double,
        val startLon: Double,
        val endLon: Double,
        val latStep: Double,
        val lonStep: Double,
        val latPoints: Int,
        val lonPoints: Int,
        val minVectorValue: Float,
        val maxVectorValue: Float,
        val firstValidTime: Long,
        val lastValidTime: Long,
        val topSpaceIndexCount: Int,
        val bottomSpaceIndexCount: Int,
        /** Latest time of this model's own run (its "observation"); older than [baseTime] when the run lags. */
        val validTime: Long = baseTime,
    ) {
        fun observationTime(): Long = baseTime

        fun sinceTime(): Long = firstValidTime

        fun untilTime(): Long = lastValidTime
    }
}

/**
 * Wind vectors (m/s) of one model at one time on its grid, row by row from the north.
 */
class WindMesh(
    val model: WindModel,
    val observation: Long,
    val time: Long,
    val width: Int,
    val height: Int,
    val u: FloatArray,
    val v: FloatArray,
    val north: Double,
    val south: Double,
    val west: Double,
    val east: Double,
) {
    override fun equals(other: Any?): Boolean =
        other is WindMesh && other.model == model && other.observation == observation && other.time == time

    override fun hashCode(): Int = (model.hashCode() * 31 + observation.hashCode()) * 31 + time.hashCode()
}

interface RadarWindRepository {
    suspend fun loadInfo(): Result<WindInfo>

    suspend fun loadMesh(windInfo: WindInfo, model: WindModel, time: Long): Result<WindMesh>

    suspend fun loadPoint(windInfo: WindInfo, model: WindModel, latitude: Double, longitude: Double): Result<PointWind>
}
