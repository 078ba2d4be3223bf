package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.debug.FeatureFlag
import jp.co.weltalin.android.yjtop.domain.cache.Deserializer
import jp.co.weltalin.android.yjtop.domain.cache.Serializer
import jp.co.weltalin.android.yjtop.domain.model.Weather
import jp.co.weltalin.android.yjtop.domain.model.tool.LifetoolXUse

/**
 * Debug settings ("debug" preferences): a weather shown instead of the server's (none unless a developer set
 * one).
 */
class DebugPreference(private val preference: Preference) {

    var cachedWeather: Weather?
        get() = preference.getString(KEY_CACHED_WEATHER, null)?.let { Deserializer<Weather>().apply(it) }
        set(value) = if (value == null) preference.remove(KEY_CACHED_WEATHER)
        else preference.putString(KEY_CACHED_WEATHER, Serializer().apply(value))

    /** The test id the search page's logs carry (`mtestid`; empty unless a developer set one). */
    /** A feature flag as the debug menu set it; unset, its default. */
    fun isEnabled(flag: FeatureFlag): Boolean = preference.getBoolean("feature_" + flag.name, flag.defaultValue)

    /** Whether the debug settings are on (the signing screen's debug read button). */
    fun isEnabled(): Boolean = preference.getBoolean(KEY_ENABLED, false)

    /** The card error code a developer set for the signing screen's cancel to fail with; null unless set. */
    fun cardErrorCodeForDebug(): String? = preference.getString(KEY_CARD_ERROR_CODE, null)

    fun getMtestId(): String = preference.getString(KEY_MTEST_ID, null).orEmpty()

    /** Whether the tool strip fails its load on purpose (a developer's check of its error view). */
    fun isLifetoolErrorEnabled(): Boolean = preference.getBoolean(KEY_LIFETOOL_ERROR, false)

    /** The cross-use tools a developer set in place of the served ones; empty unless set. */
    fun getDebugLifetoolXUses(): List<LifetoolXUse> =
        preference.getString(KEY_LIFETOOL_XUSES, null)?.let { Deserializer<List<LifetoolXUse>>().apply(it) }.orEmpty()

    companion object {
        const val NAME = "debug"
        private const val KEY_CACHED_WEATHER = "cached_weather"
        private const val KEY_MTEST_ID = "mtest_id"
        private const val KEY_LIFETOOL_ERROR = "lifetool_error"
        private const val KEY_LIFETOOL_XUSES = "lifetool_xuses"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_CARD_ERROR_CODE = "card_error_code"
    }
}
