package jp.co.weltalin.android.weather.data.cache.impl

import androidx.collection.LruCache
import jp.co.weltalin.android.weather.data.cache.Cache
import kotlin.math.max
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Memory cache.
 */
class MemoryCache(
    maxCacheSize: Int = 100,
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : Cache {
    /**
     * Job for the garbage collection.
     */
    @Volatile
    private var gcJob: Job? = null

    /**
     * Coroutine scope.
     */
    private val scope = CoroutineScope(dispatcher + SupervisorJob())

    /**
     * Cache entries.
     */
    private val entries = LruCache<String, CacheEntry<*>>(maxCacheSize)

    /**
     * Mutex guarding the cache entries.
     */
    private val mutex = Mutex()

    /**
     * Channel for garbage collection.
     */
    private val gcChannel = Channel<Unit>(capacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * Store cache value.
     *
     * @param key Storage key.
     * @param value Cache value.
     * @param lifetime Specify lifetime.
     */
    override suspend fun <T> put(
        key: String,
        value: T,
        lifetime: Duration,
    ) {
        mutex.withLock {
            // Each entry counts as one toward maxCacheSize, and the least recently used entry is
            // evicted when the cache is over that limit.
            entries.put(key, CacheEntry(value, lifetime))
        }
        startGarbageCollectionIfNeed()
    }

    /**
     * Remove cache value.
     *
     * @param key Storage key.
     */
    override suspend fun remove(key: String) {
        mutex.withLock {
            entries.remove(key)
        }
    }

    /**
     * Get cache value.
     *
     * @param key Storage key.
     * @param lifetime Specify lifetime.
     * @return Cache value.
     * If the lifetime is not specified, only the entry's own expiration is checked.
     */
    override suspend fun <T> get(
        key: String,
        lifetime: Duration?,
    ): T? {
        return mutex.withLock {
            (entries.get(key) as? CacheEntry<*>)?.let { entry ->
                if (entry.isExpired()) {
                    entries.remove(key)
                    null
                } else if (lifetime != null && entry.isOlderThan(lifetime)) {
                    // The entry is kept because its own expiry may still be in the future for
                    // other callers.
                    null
                } else {
                    @Suppress("UNCHECKED_CAST")
                    entry.value() as T
                }
            }
        }
    }

    /**
     * Get the delay until the earliest expiration.
     *
     * @param currentTime Current time in milliseconds since the Epoch.
     * @return Delay in milliseconds, at least 100.
     */
    fun nextGcDelay(currentTime: Long): Long {
        // The result is never below 100 ms, so the loop cannot spin. With expiry 5000 and now 4000
        // the delay is 1000. An expiry of 3900 gives -100, which becomes 100. An empty cache gives
        // 100.
        return max(
            100L,
            entries.snapshot().values.fold<CacheEntry<*>, Long?>(null) { delay, entry ->
                // If lastAccess appears to exceed the current time, treat it as the current time.
                // This may happen if a clock change makes the current time go backward.
                val expiry = entry.expiry().let {
                    if (entry.lastAccess() <= currentTime) {
                        it
                    } else {
                        currentTime
                    }
                }
                if (delay == null || delay > expiry) {
                    expiry
                } else {
                    delay
                }
            }?.minus(currentTime) ?: 100L,
        )
    }

    /**
     * Collect the garbage until the cache is empty.
     */
    suspend fun garbageCollectionLoop() {
        while (true) {
            // The loop stops once the cache is empty, so no coroutine stays alive for an empty
            // cache.
            if (entries.size() == 0) {
                return
            }

            // Get the next scheduled cleanup time.
            val delay = mutex.withLock {
                nextGcDelay(now())
            }

            // Wait until cleanup is needed.
            withTimeoutOrNull(delay) {
                // A put wakes the loop early so the delay is recomputed with the new entry;
                // otherwise the timeout returns null after the delay and the sweep runs anyway.
                gcChannel.receive()
            }

            // Remove expired data.
            mutex.withLock {
                for ((key, entry) in entries.snapshot()) {
                    if (entry.isExpired()) {
                        entries.remove(key)
                    }
                }
            }
        }
    }

    /**
     * Start garbage collection if necessary.
     */
    suspend fun startGarbageCollectionIfNeed() {
        if (gcJob != null) {
            // The channel holds at most one signal and drops the older one, so this send never
            // suspends and several puts made before the loop wakes collapse into a single wake-up.
            gcChannel.send(Unit)
        } else {
            gcJob = scope.launch {
                try {
                    garbageCollectionLoop()
                } finally {
                    // Clearing the job when the loop ends, or is cancelled, lets the next put
                    // launch a fresh loop.
                    gcJob = null
                }
            }
        }
    }

    companion object {
        /**
         * Get the current time.
         *
         * @return Return the time in milliseconds since the Epoch.
         */
        fun now(): Long {
            return System.currentTimeMillis()
        }
    }
}
