package jp.co.weltalin.android.weather.data.cache.impl

import java.util.Collections
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.weather.data.cache.Cache
import jp.co.weltalin.android.weather.data.cache.CacheCategory
import jp.co.weltalin.android.weather.data.cache.CacheStrategy
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * メモリには変換後の値を、ストレージには変換前の値を保存するキャッシュ戦略
 */
class CacheStrategyConvertBeforeMemory(
    private val memoryCache: Cache,
    private val storageCache: Cache
) : CacheStrategy {

    /**
     * Guards the check-and-register step on executionCache, so two callers for the same key cannot
     * both find no entry and both start a load.
     */
    private val mutex = Mutex()
    /**
     * Maps a full cache key to the shared result of a load that is still running. Each entry is
     * removed in the finally block of invokeWithExecutionCache once that load ends.
     */
    private val executionCache: MutableMap<String, ExecutionCacheEntry<*>> = Collections.synchronizedMap(mutableMapOf())

    override suspend operator fun <R, C> invoke(
        category: CacheCategory,
        key: String,
        dataSource: suspend () -> R,
        converter: suspend (R) -> C
    ): Result<C> {
        // makeCacheKey combines the category with the key, so the same key in different categories
        // gets separate slots in both caches and in executionCache.
        val cacheKey = category.makeCacheKey(key)
        // The nullable internal result is cast back to Result<C>. The internal methods use
        // nullable types so that cache misses and fresh values share one path.
        @Suppress("UNCHECKED_CAST")
        return invokeActual(category, cacheKey, dataSource, converter) as Result<C>
    }

    private suspend fun <R, C> invokeActual(
        category: CacheCategory,
        key: String,
        dataSource: suspend () -> R?,
        converter: suspend (R) -> C?
    ): Result<C?> {
        // With execution caching off, each concurrent caller runs its own lookup and its own data
        // source call.
        return if (!category.isExecutionCacheEnabled()) {
            invokeWithCache(category, key, dataSource, converter)
        } else {
            invokeWithExecutionCache(category, key, dataSource, converter)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <R, C> invokeWithCache(
        category: CacheCategory,
        key: String,
        dataSource: suspend () -> R?,
        converter: suspend (R) -> C?
    ): Result<C?> {
        // Lookup order is memory first (converted value), then storage (raw value, which is
        // converted and copied into memory), then the data source. A tier whose loadDuration is
        // zero or negative is skipped. A null read from either cache counts as a miss.
        if (category.memory.loadDuration.isPositive()) {
            val cachedValue = memoryCache.get<C?>(key, category.memory.loadDuration)
            if (cachedValue != null) {
                return Result.success(cachedValue)
            }
        }
        if (category.storage.loadDuration.isPositive()) {
            val cachedValue: R? = storageCache.get(key, category.storage.loadDuration)
            if (cachedValue != null) {
                val result: Result<C?> = try {
                    Result.success(converter(cachedValue))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
                val exception = result.exceptionOrNull()
                if (exception == null) {
                    // Only the memory tier is refilled here, because storage already holds this
                    // raw value.
                    storeWithLifetime(memoryCache, key, result.getOrNull(), category.memory)
                    return result
                }
                // 変換できないストレージの値は削除する
                storageCache.remove(key)
                // The conversion error is returned without calling the data source.
                return Result.failure(exception)
            }
        }
        val sourceResult: Result<R?> = try {
            Result.success(dataSource())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        // A data source failure goes to onFailure, which may fall back to older cached values.
        // CancellationException is rethrown rather than captured, so coroutine cancellation still
        // propagates.
        val throwable = sourceResult.exceptionOrNull()
        return if (throwable == null) {
            onSuccess(category, key, converter, sourceResult.getOrNull())
        } else {
            onFailure(category, key, converter, throwable)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <R, C> invokeWithExecutionCache(
        category: CacheCategory,
        key: String,
        dataSource: suspend () -> R?,
        converter: suspend (R) -> C?
    ): Result<C?> {
        // lock and unlock are called directly rather than through withLock, because the waiting
        // branch must release the lock before it suspends in awaitResult.
        mutex.lock()
        val cachedEntry = executionCache[key] as? ExecutionCacheEntry<C?>
        // A caller that finds a live entry waits for the first caller's result instead of loading
        // again.
        if (cachedEntry != null && !cachedEntry.isExpired()) {
            // 実行中の処理の結果を待つ
            mutex.unlock()
            return cachedEntry.awaitResult()
        }
        // replay = 1 keeps the emitted result, so a waiter that subscribes after emit still
        // receives it.
        val sharedFlow = MutableSharedFlow<Result<C?>>(replay = 1)
        executionCache[key] = ExecutionCacheEntry(sharedFlow)
        mutex.unlock()

        return try {
            val result = invokeWithCache(category, key, dataSource, converter)
            // A result is emitted only when invokeWithCache returns normally. If it throws,
            // nothing is emitted, and the finally block still clears the entry.
            sharedFlow.emit(result)
            result
        } finally {
            // The removal runs under the mutex, so it cannot interleave with another caller's
            // check-and-register step for the same key.
            mutex.withLock {
                executionCache.remove(key)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <R, C> onSuccess(
        category: CacheCategory,
        key: String,
        converter: suspend (R) -> C?,
        value: R?
    ): Result<C?> {
        // convert が失敗した場合は memory / storage も更新しない
        val result: Result<C?> = try {
            // The cast to R is unchecked, so a null value from the data source reaches the
            // converter as is.
            Result.success(converter(value as R))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
        if (!result.isSuccess) {
            return result
        }
        // Both tiers are written only after conversion succeeds. Memory gets the converted value
        // and storage gets the raw one, each only if its storeDuration is positive.
        storeWithLifetime(memoryCache, key, result.getOrNull(), category.memory)
        storeWithLifetime(storageCache, key, value, category.storage)
        // TODO: convert に失敗したときのエラーを onFailure で処理すべきか
        return result
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun <R, C> onFailure(
        category: CacheCategory,
        key: String,
        converter: suspend (R) -> C?,
        throwable: Throwable
    ): Result<C?> {
        // Fallback reads call get without a duration argument, unlike the loadDuration reads in
        // invokeWithCache.
        if (category.memory.isFallbackEnabled()) {
            val value = memoryCache.get<C?>(key)
            if (value != null) {
                return Result.success(value)
            }
        }

        // Memory is tried first. The original error is returned unless storage fallback is enabled
        // and storage holds a value.
        if (!category.storage.isFallbackEnabled()) {
            return Result.failure(throwable)
        }
        val storeValue: R? = storageCache.get(key)
        // storage が空の場合は成功しないが、 memory が更新されていないか確認しない
        if (storeValue == null) {
            return Result.failure(throwable)
        }
        // A value converted from fallback storage is not written to memory, unlike a storage hit
        // in invokeWithCache.
        return try {
            Result.success(converter(storeValue))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun <T> storeWithLifetime(
        cache: Cache,
        key: String,
        value: T?,
        lifetime: CacheCategory.CacheLifetime
    ) {
        // For example, a storeDuration of zero means nothing is written, so that tier never fills
        // for this category.
        if (lifetime.storeDuration.isPositive()) {
            cache.put(key, value, lifetime.storeDuration)
        }
    }
}
