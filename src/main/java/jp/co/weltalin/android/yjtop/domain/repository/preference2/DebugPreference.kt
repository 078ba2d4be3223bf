package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.cache.Deserializer
import jp.co.weltalin.android.yjtop.domain.cache.Serializer
import jp.co.weltalin.android.yjtop.domain.model.Weather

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
    fun getMtestId(): String = preference.getString(KEY_MTEST_ID, null).orEmpty()

    companion object {
        const val NAME = "debug"
        private const val KEY_CACHED_WEATHER = "cached_weather"
        private const val KEY_MTEST_ID = "mtest_id"
    }
}
