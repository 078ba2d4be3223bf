/*
 * Serves news web contents from a disk cache or from the network, and writes each network result
 * into the cache. getContents picks the order: a forced refresh goes to the network first and
 * falls back to valid cache, while a normal call uses valid cache and fetches only on a miss.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import jp.co.weltalin.android.yjtop.domain.cache.CacheInfo
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.repository.datasource.NewsLocalDataSource
import jp.co.weltalin.android.yjtop.domain.repository.datasource.NewsRemoteDataSource

class NewsRepository(
    cacheInfo: CacheInfo,
    private val newsRemoteDataSource: NewsRemoteDataSource = NewsRemoteDataSource(),
    private val newsLocalDataSource: NewsLocalDataSource = NewsLocalDataSource(cacheInfo)
) {
    private suspend fun getRemoteContentsWithCaching(): WebContents {
        // The cache write runs only after the fetch succeeds; if the write throws, the fetched
        // contents are lost and the error propagates.
        return newsRemoteDataSource.getContents().also {
            newsLocalDataSource.cacheContents(it)
        }
    }

    suspend fun getContents(forceRefresh: Boolean): WebContents {
        return if (forceRefresh) {
            // On a failed refresh, fall back to valid cached contents if there are any
            try {
                getRemoteContentsWithCaching()
            } catch (e: Throwable) {
                // With no valid entry, the original network or caching error is rethrown.
                newsLocalDataSource.getContents() ?: throw e
            }
        } else {
            newsLocalDataSource.getContents() ?: getRemoteContentsWithCaching()
        }
    }

    /**
     * True for an expired or empty entry, since the local source maps both to null.
     */
    suspend fun hasNonValidCache(): Boolean {
        return newsLocalDataSource.getContents() == null
    }

}
