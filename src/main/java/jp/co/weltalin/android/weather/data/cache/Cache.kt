package jp.co.weltalin.android.weather.data.cache

import kotlin.time.Duration

/**
 * A key-value cache whose entries expire after their lifetime.
 */
interface Cache {
    suspend fun <T> put(key: String, value: T, lifetime: Duration)

    /**
     * @param lifetime when given, an entry older than this is not returned either
     */
    suspend fun <T> get(key: String, lifetime: Duration? = null): T?

    suspend fun remove(key: String)
}
