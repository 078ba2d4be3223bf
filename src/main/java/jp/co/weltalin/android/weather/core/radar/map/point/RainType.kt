/*
 * Classifies precipitation kinds from integer codes.
 */
package jp.co.weltalin.android.weather.core.radar.map.point

/**
 * 降水種別
 */
enum class RainType {
    UNKNOWN,
    RAIN,
    RAIN_OR_SNOW,
    SNOW;

    companion object {
        /**
         * Only codes 3, 4 and 6 map to a kind; any other code, such as 5, gives UNKNOWN.
         */
        fun fromCode(value: Int): RainType = when (value) {
            3 -> RAIN
            4 -> RAIN_OR_SNOW
            6 -> SNOW
            else -> UNKNOWN
        }
    }
}
