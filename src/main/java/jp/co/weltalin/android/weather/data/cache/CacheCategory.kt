package jp.co.weltalin.android.weather.data.cache

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * What each kind of request keeps in memory and storage, and for how long.
 */
enum class CacheCategory(
    val memory: CacheLifetime,
    val storage: CacheLifetime,
    private val executionCache: Boolean = false,
) {
    RADAR_STATUS(CacheLifetime(5.minutes, 5.minutes, true), CacheLifetime(60.minutes, 1440.minutes, true)),
    RADAR_BADGE_MODULE(CacheLifetime(5.minutes, 5.minutes, true), CacheLifetime(60.minutes, 1440.minutes, true)),
    RADAR_NOTICE(CacheLifetime(5.minutes, 5.minutes, true), CacheLifetime(60.minutes, 1440.minutes, true)),
    GET_TYPHOON(CacheLifetime(1.minutes, 1.minutes), CacheLifetime.NONE, true),
    MAP_RAINBAND(CacheLifetime(1.minutes, 1.minutes), CacheLifetime.NONE, true),
    MAP_WIND_MESH(CacheLifetime(10.minutes, 10.minutes), CacheLifetime.NONE, true),
    MAP_WIND_POINT(CacheLifetime(1.minutes, 1.minutes), CacheLifetime.NONE, true),
    POINT_RADAR(CacheLifetime(1.minutes, 1.minutes), CacheLifetime.NONE, true),
    POINT_SNOW_DEPTH(CacheLifetime(10.minutes, 10.minutes), CacheLifetime.NONE, true),
    REVERSE_GEOCODER(CacheLifetime(60.minutes, 60.minutes), CacheLifetime(1440.minutes, 1440.minutes, true)),
    ;

    /** Callers asking for the same key while a fetch runs wait for that fetch. */
    fun isExecutionCacheEnabled(): Boolean = executionCache

    fun makeCacheKey(key: String): String = "$name:$key"

    /**
     * @property loadDuration values younger than this are read back; zero skips reading
     * @property storeDuration how long a value is kept; zero skips storing
     * @property fallback a kept value older than [loadDuration] is used when the fetch fails
     */
    data class CacheLifetime(
        val loadDuration: Duration,
        val storeDuration: Duration,
        private val fallback: Boolean = false,
    ) {
        fun isFallbackEnabled(): Boolean = fallback

        companion object {
            val NONE = CacheLifetime(0.seconds, 0.seconds)
        }
    }
}
