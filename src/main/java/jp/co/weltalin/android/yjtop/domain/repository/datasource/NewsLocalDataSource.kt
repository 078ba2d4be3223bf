/*
 * Reads and writes news contents in the shared disk cache on the IO dispatcher, turning the
 * cache's Rx results into suspending calls with await. Both methods use cacheInfo's key, so
 * getContents reads what cacheContents last stored until its ttl lapses.
 */
package jp.co.weltalin.android.yjtop.domain.repository.datasource

import jp.co.weltalin.android.yjtop.domain.cache.CacheInfo
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class NewsLocalDataSource(
    private val cacheInfo: CacheInfo,
    private val cache: DiskCache2 = DomainRegistry.getInstance().diskCache,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    suspend fun cacheContents(contents: WebContents) {
        withContext(ioDispatcher) {
            // Stores under the same key that getContents reads, with the lifetime taken from cacheInfo.
            cache.put(cacheInfo.key(), contents, cacheInfo.ttl, cacheInfo.timeUnit).await()
        }
    }

    // Returns null when the cached entry is expired or empty
    suspend fun getContents(): WebContents? {
        return withContext(ioDispatcher) {
            // The entry's isExpired and isEmpty flags decide the result. If the cache source
            // fails, await throws that error here instead of returning null.
            cache.get<WebContents>(cacheInfo.key()).await().let {
                if (it.isExpired || it.isEmpty) {
                    null
                } else {
                    it.value
                }
            }
        }
    }
}
