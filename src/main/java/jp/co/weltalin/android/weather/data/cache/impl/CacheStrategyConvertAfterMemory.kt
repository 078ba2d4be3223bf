/*
 * Serves a value through a layered lookup of memory, then storage, then the data source, and only
 * afterwards runs the caller's converter, so both caches hold the raw unconverted value. invoke
 * derives the category's cache key and passes it to invokeActual. That method either loads through
 * invokeWithCache directly or, when execution caching is enabled, shares one in-flight load per
 * key through a replaying shared flow kept in executionCache under mutex. Successful loads are
 * written to each cache according to its lifetime. Failed loads fall back to stale entries where
 * the category allows. A converter failure evicts the raw entry from both caches.
 */
package jp.co.weltalin.android.weather.data.cache.impl

import java.util.Collections
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.weather.data.cache.Cache
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import jp.co.weltalin.android.weather.core.common.logger.AppLogger

/**
 * 取得した値を変換前のままキャッシュし、取り出した後に変換を行うキャッシュ戦略。
 *
 * Memory -> Storage -> DataSource -> Convert
 *
 * @param memoryCache memoryを対象としたキャッシュ
 * @param storageCache ローカルストレージを対象としたキャッシュ
 */
internal class CacheStrategyConvertAfterMemory(
    private val memoryCache: Cache,
    private val storageCache: Cache
) : CacheStrategy {

    private val mutex = Mutex()
    /**
     * Maps a cache key to the entry of the load currently running for it; lookups and inserts
     * happen while mutex is held, and the leading caller removes its entry when done.
     */
    private val executionCache: MutableMap<String, ExecutionCacheEntry<*>> = Collections.synchronizedMap(mutableMapOf())

    private suspend fun <R, C> convertApiResult(apiResult: Result<R>, key: String, converter: suspend (R) -> C): Result<C> {
        // A failed load is passed through unchanged; the converter runs only on a successful raw
        // value.
        return apiResult.exceptionOrNull()?.let { throwable ->
            return Result.failure(throwable)
        } ?: runConverter(key) {
            converter.invoke(apiResult.getOrThrow())
        }
    }

    /**
     * 実行とキャッシュを行う。
     */
    private suspend fun <R, C> invokeActual(
        category: CacheCategory,
        key: String,
        dataSource: suspend () -> R,
        converter: suspend (R) -> C
    ): Result<C> {
        // Concurrent callers with the same key share one raw load here, but each caller runs the
        // converter on its own.
        if (category.isExecutionCacheEnabled()) {
            return invokeWithExecutionCache(category, key, dataSource, converter)
        }

        return invokeWithCache(category, key, dataSource)
            .let { convertApiResult(it, key, converter) }
    }

    /**
     * キャッシュによる取り出しと実行を行う。
     */
    private suspend fun <R> invokeWithCache(
        category: CacheCategory,
        key: String,
        dataSource: suspend () -> R
    ): Result<R> {
        // A non-positive load duration skips reading that layer entirely.
        if (category.memory.loadDuration.isPositive()) {
            val memoryValue: R? = memoryCache.get<R>(key, category.memory.loadDuration)
            if (memoryValue != null) {
                return Result.success(memoryValue)
            }
        }

        if (category.storage.loadDuration.isPositive()) {
            val storageValue: R? = storageCache.get<R>(key, category.storage.loadDuration)
            if (storageValue != null) {
                // A storage hit is copied into memory, provided memory's store duration is
                // positive, so the next call can be served from memory.
                storeWithLifetime(memoryCache, key, storageValue, category.memory)
                return Result.success<R>(storageValue)
            }
        }

        return (try {
            Result.success(dataSource.invoke())
        } catch (e: CancellationException) {
            // Cancellation is rethrown rather than wrapped, so it never reaches onFailure and its
            // stale-value fallback.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }).fold(
            {
                onSuccess(category, key, Result.success(it), it)
            },
            {
                onFailure(category, key, Result.failure(it), it)
            }
        )
    }

    /**
     * 同じキーで実行中の結果があればそれを待って共有する。
     */
    private suspend fun <R, C> invokeWithExecutionCache(
        category: CacheCategory,
        key: String,
        dataSource: suspend () -> R,
        converter: suspend (R) -> C
    ): Result<C> {
        mutex.lock()
        @Suppress("UNCHECKED_CAST")
        val entry = executionCache[key] as? ExecutionCacheEntry<R>
        // A missing or expired entry makes this caller the leader that performs the load.
        if (entry == null || entry.isExpired()) {
            // replay = 1 lets callers that subscribe after the emit still receive the result.
            val result = MutableSharedFlow<Result<R>>(replay = 1)
            executionCache[key] = ExecutionCacheEntry(result)
            // The lock is released before the load so that other callers can find the entry and
            // wait without blocking on the mutex.
            mutex.unlock()

            return try {
                invokeWithCache(category, key, dataSource)
                    .also {
                        // The raw result is emitted before converting, so waiting callers do not
                        // also wait for the leader's conversion.
                        result.emit(it)
                    }
                    .let {
                        convertApiResult(it, key, converter)
                    }
            } finally {
                // Runs on success, failure or cancellation, so a later call always starts a fresh
                // load.
                mutex.withLock {
                    executionCache.remove(key)
                }
            }
        }
        mutex.unlock()
        // Follower path: awaits the leader's raw result and converts it independently.
        return entry.awaitResult()
            .let {
                convertApiResult(it, key, converter)
            }
    }

    private suspend fun <R> onFailure(category: CacheCategory, key: String, result: Result<R>, throwable: Throwable): Result<R> {
        AppLogger.i(throwable)

        if (category.memory.isFallbackEnabled()) {
            // Read without a load duration, as a fallback after the data source failed.
            val staleMemory: R? = memoryCache.get<R>(key)
            if (staleMemory != null) {
                return Result.success(staleMemory)
            }
        }
        if (category.storage.isFallbackEnabled()) {
            val staleStorage: R? = storageCache.get<R>(key)
            if (staleStorage != null) {
                return Result.success(staleStorage)
            }
        }

        // With no fallback value, the original failure is returned.
        return result
    }

    private suspend fun <R> onSuccess(category: CacheCategory, key: String, result: Result<R>, value: R): Result<R> {
        storeWithLifetime(memoryCache, key, value, category.memory)
        storeWithLifetime(storageCache, key, value, category.storage)

        return result
    }

    private suspend fun <T> storeWithLifetime(cache: Cache, key: String, value: T, lifetime: CacheCategory.CacheLifetime) {
        // A zero or negative store duration means the value is not kept in that layer.
        if (lifetime.storeDuration.isPositive()) {
            cache.put<T>(key, value, lifetime.storeDuration)
        }
    }

    /**
     * 変換に失敗した場合は元の値のキャッシュを削除する。
     */
    private suspend fun <C> runConverter(key: String, convertAction: suspend () -> C): Result<C> {
        return (try {
            Result.success(convertAction.invoke())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }).onFailure {
            // Dropping the raw value keeps the same unconvertible value from being served again on
            // later calls.
            memoryCache.remove(key)
            storageCache.remove(key)
        }
    }

    override suspend operator fun <R, C> invoke(
        category: CacheCategory,
        key: String,
        dataSource: suspend () -> R,
        converter: suspend (R) -> C
    ): Result<C> {
        // The derived key is used for both caches and for executionCache.
        return category.makeCacheKey(key).let { cacheKey ->
            invokeActual(category, cacheKey, dataSource, converter)
        }
    }
}
