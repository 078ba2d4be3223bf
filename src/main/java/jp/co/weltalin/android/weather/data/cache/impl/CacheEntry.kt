package jp.co.weltalin.android.weather.data.cache.impl

import kotlin.time.Duration

/**
 * A cached value with its lifetime, counted from [timestamp] (ms since the Epoch).
 */
class CacheEntry<T>(
    private val data: T,
    val lifetime: Duration,
    val timestamp: Long = MemoryCache.now(),
) {
    /** The value kept; for the storage index it is the stored size in bytes. */
    val size: T get() = data

    fun value(): T = data

    fun lastAccess(): Long = timestamp

    fun expiry(): Long = timestamp + lifetime.inWholeMilliseconds

    fun isExpired(): Boolean = isExpired(lifetime)

    fun isExpired(lifetime: Duration): Boolean {
        val now = MemoryCache.now()
        // A clock that went backwards also expires the entry.
        return now < timestamp || timestamp + lifetime.inWholeMilliseconds <= now
    }

    fun isOlderThan(lifetime: Duration): Boolean = isExpired(lifetime)
}
