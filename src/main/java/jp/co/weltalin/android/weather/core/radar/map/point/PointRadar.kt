package jp.co.weltalin.android.weather.core.radar.map.point

/**
 * Rain at one place over time.
 *
 * @property announceText summary sentence, e.g. when rain starts or stops
 * @property updateTime time of the current observation
 */
data class PointRadar(
    val announceText: String,
    val updateTime: String,
    val points: List<Point>,
) {
    /**
     * @property rain precipitation in mm/h
     */
    data class Point(
        val time: String,
        val rain: Double,
        val rainType: RainType,
        val strength: String,
    )

    companion object {
        val EMPTY = PointRadar("", "", emptyList())

        fun empty(): PointRadar = EMPTY
    }
}

/**
 * Snow depth at one place, observed and forecast.
 */
data class PointSnowDepth(
    val displayText: String,
    val entries: List<Entry>,
) {
    /**
     * @property type kind of the value as the server names it (observed or forecast)
     */
    data class Entry(
        val time: String,
        val value: SnowDepthValue,
        val type: String,
    )

    sealed interface SnowDepthValue {
        data object NoSnowDepth : SnowDepthValue

        data class SnowDepthAmount(val centimeters: Int) : SnowDepthValue
    }

    companion object {
        val EMPTY = PointSnowDepth("", emptyList())

        fun empty(): PointSnowDepth = EMPTY

        /** A depth of zero or less means no snow. */
        fun amountOf(depth: Int): SnowDepthValue =
            if (depth > 0) SnowDepthValue.SnowDepthAmount(depth) else SnowDepthValue.NoSnowDepth
    }
}

interface MapPointRepository {
    suspend fun pointRadar(latitude: Double, longitude: Double): Result<PointRadar>

    suspend fun pointSnowDepth(latitude: Double, longitude: Double): Result<PointSnowDepth>
}
