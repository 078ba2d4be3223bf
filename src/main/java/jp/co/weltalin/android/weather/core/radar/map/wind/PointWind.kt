/*
 * Holds a list of wind statuses for one point plus an origin index, and lookups read entries as
 * offsets from that origin.
 */
package jp.co.weltalin.android.weather.core.radar.map.wind

data class PointWind(
    val originIndex: Int,
    val statusList: List<WindStatus>,
) {
    data class WindStatus(
        private val type: StatusType,
        val time: Long,
        val speed: Float,
        val roundedSpeed: Float,
        val speedString: String,
        val directionAngle: Float,
        val directionExpression: String,
        val overview: String,
    )

    /**
     * Origin 2 with offset -1 reads index 1; offset -3 yields null rather than throwing.
     */
    fun getStatusAt(offset: Int) = statusList.getOrNull(originIndex + offset)

    val statusCount: Int
        get() = statusList.size

    companion object {
        private val EMPTY = PointWind(
            originIndex = 0,
            statusList = emptyList(),
        )

        fun empty() = EMPTY
    }

    enum class StatusType(val value: String) {
        FORECAST("forecast");

        companion object {
            /**
             * Compares against enum names, so every string, including "forecast", yields FORECAST.
             */
            fun fromName(value: String) = StatusType
                .entries
                .find { value == it.name }
                ?: FORECAST
        }
    }
}
