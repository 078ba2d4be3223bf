/*
 * Lists the map display modes. LightningModeController draws only in LIGHTNING, and isTyphoon
 * groups the two typhoon modes.
 */
package jp.co.weltalin.android.yjtop.weather.mapbox.controller

enum class RadarMode {
    RAIN,
    LIGHTNING,
    RAIN_SNOW,
    SNOW_COVER,
    TYPHOON_RADAR,
    TYPHOON_INFO,
    WIND,
    UN_INIT
    ;

    val isTyphoon: Boolean
        get() = this == TYPHOON_RADAR || this == TYPHOON_INFO

    companion object
}
