package jp.co.weltalin.android.weather.data.radar.map.point

import android.content.Context

/**
 * Remembers when the point API last refused for too many requests.
 */
internal class MapPointDataSource(context: Context) {
    private val preferences = context.getSharedPreferences("weather_map_point", Context.MODE_PRIVATE)

    /** Time of the last refusal (ms since the Epoch), 0 when none. */
    val invalidatedAt: Long get() = preferences.getLong(KEY_INVALIDATED_AT, 0L)

    fun invalidate() {
        preferences.edit().putLong(KEY_INVALIDATED_AT, System.currentTimeMillis()).apply()
    }

    private companion object {
        const val KEY_INVALIDATED_AT = "invalidated_at"
    }
}
