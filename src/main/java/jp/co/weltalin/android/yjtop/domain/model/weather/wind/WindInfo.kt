/*
 * Describes the shared time axis and the grid bounds of both wind models. Offsets count from
 * originIndex into timeList, and propertiesOf picks one model's grid settings.
 */
package jp.co.weltalin.android.yjtop.domain.model.weather.wind

data class WindInfo(
    val baseTime: Long,
    val originIndex: Int,
    val timeList: List<Long>,
    val msmProperties: ModelProperties,
    val gsmProperties: ModelProperties
) {
    fun getTimeByOffset(offset: Int): Long? {
        // Uses the same origin-relative indexing as PointWind. Any index outside timeList returns
        // null.
        return timeList.getOrNull(originIndex + offset)
    }

    fun propertiesOf(model: WindModel): ModelProperties {
        // The when has no else branch, so it must cover every WindModel value; a new value would
        // need a branch here.
        return when (model) {
            WindModel.MSM -> msmProperties
            WindModel.GSM -> gsmProperties
        }
    }

    /**
     * skipNorth and skipSouth default to 0 when not given.
     */
    data class ModelProperties(
        val model: WindModel,
        val observation: Long,
        val southLatitude: Double,
        val northLatitude: Double,
        val westLongitude: Double,
        val eastLongitude: Double,
        val latitudeInterval: Double,
        val longitudeInterval: Double,
        val latitudeSize: Int,
        val longitudeSize: Int,
        val minVectorValue: Float,
        val maxVectorValue: Float,
        val since: Long,
        val until: Long,
        val skipNorth: Int = 0,
        val skipSouth: Int = 0
    )
}
