package jp.co.weltalin.android.yjtop.domain.repository.datasource

import cacheinfo.CacheInfo
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class NewsLocalDataSource(
    private val cacheInfo: CacheInfo,
    private val cache: DiskCache = DomainRegistry.getInstance().diskCache,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    suspend fun cacheContents(contents: WebContents) {
        withContext(ioDispatcher) {
            // Stores under the same key that getContents reads, with maxAge and policy taken from
            // cacheInfo.
            cache.put(cacheInfo.key, contents, cacheInfo.maxAge, cacheInfo.policy).await()
        }
    }

    // Returns null when the cached entry is expired or invalid
    suspend fun getContents(): WebContents? {
        return withContext(ioDispatcher) {
            cache.get<WebContents>(cacheInfo.key).await().let {
                if (it.isExpired || it.isInvalid) {
                    null
                } else {
                    it.value
                }
            }
        }
    }
}
