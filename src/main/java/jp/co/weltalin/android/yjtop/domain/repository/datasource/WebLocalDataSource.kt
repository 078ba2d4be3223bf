package jp.co.weltalin.android.yjtop.domain.repository.datasource

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.cache.CacheInfo
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

/**
 * Caches a single WebContents entry: every read and write uses the same cacheInfo.key().
 */
class WebLocalDataSource(
    private val cacheInfo: CacheInfo,
    private val cache: DiskCache2 = DomainRegistry.getInstance().diskCache,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun cacheContents(contents: WebContents) {
        withContext(ioDispatcher) {
            // The lifetime comes from cacheInfo. The write is awaited, so it completes
            // before this function returns.
            cache.put(cacheInfo.key(), contents, cacheInfo.ttl, cacheInfo.timeUnit).await()
        }
    }

    suspend fun getContents(): WebContents? {
        return withContext(ioDispatcher) {
            val entry = cache.get<WebContents>(cacheInfo.key()).await()
            // Expired or empty cache entries count as no cached contents
            if (entry.isExpired || entry.isEmpty) {
                null
            } else {
                entry.value
            }
        }
    }
}
