/*
 * Radar modes. findByName matches exact constant names and falls back to RAIN for null or unknown
 * input.
 */
package jp.co.weltalin.android.weather.core.radar

enum class RadarMode {
    RAIN,
    TYPHOON,
    WIND,
    LIGHTNING,
    RAIN_SNOW,
    SNOW_DEPTH,
    ;

    companion object {
        fun findByName(name: String?): RadarMode {
            return entries.firstOrNull { it.name == name } ?: RAIN
        }
    }
}
