/*
 * Holds one point's wind statuses in time order, plus an origin index. Callers read entries by an
 * offset from that origin, and an offset past either end of the list gives null.
 */
package jp.co.weltalin.android.yjtop.domain.model.weather.wind

import java.io.Serializable

data class PointWind(val originIndex: Int, val statusList: List<WindStatus>) :
    Serializable {
    enum class StatusType(val value: String) {
        FORECAST("forecast");

        companion object {
            /**
             * Matches on the constant's name, not its value, and any string that matches nothing
             * falls back to FORECAST. For example, "forecast" and "FORECAST" both yield FORECAST.
             */
            fun of(value: String): StatusType = values().firstOrNull { it.name == value } ?: FORECAST
        }

    }

    data class WindStatus(
        val type: StatusType,
        val time: Long,
        val speed: Float,
        val roundedSpeed: Float,
        val speedString: String,
        val directionAngle: Float,
        val directionExpression: String,
        val overview: String
    ) : Serializable {
        companion object {
            private const val serialVersionUID: Long = -5378716306325447046L
        }
    }

    fun getStatusByOffset(offset: Int): WindStatus? {
        // With originIndex 3, an offset of 0 reads index 3, and an offset of -4 reads index -1,
        // which returns null.
        return statusList.getOrNull(originIndex + offset)
    }

    fun size(): Int {
        return statusList.size
    }

    companion object {
        private const val serialVersionUID: Long = 3625273519856519066L
        /**
         * Has no statuses, so size is 0 and every offset returns null.
         */
        val EMPTY = PointWind(0, listOf())
    }

}
