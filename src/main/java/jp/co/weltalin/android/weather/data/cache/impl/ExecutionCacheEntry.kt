/*
 * Caches a result flow: awaitResult takes its first item within ten seconds, and the entry expires
 * ten seconds after creation.
 */
package jp.co.weltalin.android.weather.data.cache.impl

import java.util.concurrent.TimeoutException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withTimeoutOrNull

class ExecutionCacheEntry<T>(
    private val flow: Flow<Result<T>>,
) {
    private val createdAt: Long = System.currentTimeMillis()

    suspend fun awaitResult(): Result<T> {
        // A flow that completes without emitting also gives null here, so it fails with
        // TimeoutException too.
        return withTimeoutOrNull(TIMEOUT) {
            flow.firstOrNull()
        } ?: Result.failure(TimeoutException())
    }

    fun isExpired(): Boolean {
        val elapsed = System.currentTimeMillis() - createdAt
        // A negative elapsed time, such as after a clock change, counts as expired.
        return elapsed < 0L || TIMEOUT <= elapsed
    }

    companion object {
        private const val TIMEOUT = 10_000L
    }
}
