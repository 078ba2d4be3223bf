/*
 * Stores, removes and reads one trend search word ranking in a disk cache under the single key
 * from the given CacheInfo, using that info's ttl and time unit on writes. Each call switches to
 * the injected dispatcher, IO by default, and waits for the Rx result with await, so callers
 * suspend instead of blocking.
 */
package jp.co.weltalin.android.yjtop.domain.repository.datasource

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.cache.CacheInfo
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

class TrendLocalDataSource(
    private val trendSearchWordRankingCacheInfo: CacheInfo,
    private val cache: DiskCache = DomainRegistry.getInstance().diskCache,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun cache(trendSearchWordRanking: TrendSearchWordRanking) {
        withContext(ioDispatcher) {
            // The write is awaited, so cache returns only after put completes.
            cache.put(
                trendSearchWordRankingCacheInfo.key(),
                trendSearchWordRanking,
                trendSearchWordRankingCacheInfo.ttl,
                trendSearchWordRankingCacheInfo.timeUnit
            ).await()
        }
    }

    suspend fun deleteCache() {
        withContext(ioDispatcher) {
            // A failed removal becomes false, so deleteCache does not throw for it.
            cache.remove(trendSearchWordRankingCacheInfo.key()).onErrorReturnItem(false).await()
        }
    }

    // Expired or empty entries are treated as missing.
    suspend fun getTrendSearchWordRanking(): TrendSearchWordRanking? = withContext(ioDispatcher) {
        cache.get<TrendSearchWordRanking>(trendSearchWordRankingCacheInfo.key()).await().takeIf { !it.isExpired && !it.isEmpty }?.value
    }
}
