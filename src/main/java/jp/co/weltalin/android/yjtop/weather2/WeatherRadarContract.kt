/*
 * Enumerates the radar's display modes: rain, rain with snow, and two typhoon views.
 */
package jp.co.weltalin.android.yjtop.weather2

interface WeatherRadarContract {
    enum class RadarMode {
        RAIN,
        RAIN_SNOW,
        TYPHOON_COURSE,
        TYPHOON_WEBVIEW,
    }
}
