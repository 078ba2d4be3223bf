package jp.co.weltalin.android.weather.core.common.config

/**
 * Settings the host app hands to the weather library.
 *
 * @property appId application id sent to the weather APIs
 */
data class ApplicationConfig(
    val appId: String,
)

/**
 * Version of this weather library. Server-side entries name the library versions they apply to.
 */
const val WEATHER_LIBRARY_VERSION = 101130

/**
 * True when [version] is in [list], or, without a list, within [min]..[max] (either end open when
 * null).
 */
fun isLibraryTarget(min: Int?, max: Int?, list: List<Int>?, version: Int = WEATHER_LIBRARY_VERSION): Boolean {
    if (list != null) return version in list
    return (min == null || min <= version) && (max == null || version <= max)
}
