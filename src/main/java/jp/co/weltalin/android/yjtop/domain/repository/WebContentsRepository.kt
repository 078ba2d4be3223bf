/*
 * Serves web contents for one URL from a local cache or a remote source, and writes each
 * successful remote fetch to the cache before returning it.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import jp.co.weltalin.android.yjtop.domain.cache.CacheInfo
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.repository.datasource.WebLocalDataSource
import jp.co.weltalin.android.yjtop.domain.repository.datasource.WebRemoteDataSource

class WebContentsRepository(
    cacheInfo: CacheInfo,
    private val url: String,
    private val remoteDataSource: WebRemoteDataSource = WebRemoteDataSource(),
    private val localDataSource: WebLocalDataSource = WebLocalDataSource(cacheInfo)
) {
    /**
     * A failed fetch throws before also runs, so the existing cache stays untouched.
     */
    private suspend fun getRemoteContentsWithCaching(): WebContents =
        remoteDataSource.getContents(url = url)
            .also { localDataSource.cacheContents(contents = it) }

    // A forced refresh falls back to the cached contents when the remote fetch fails.
    suspend fun getContents(forceRefresh: Boolean): WebContents {
        return if (forceRefresh) {
            try {
                getRemoteContentsWithCaching()
            } catch (e: Throwable) {
                // Without a cached copy, the original remote error is rethrown.
                localDataSource.getContents() ?: throw e
            }
        } else {
            // Non-forced reads go to the remote source only when the local source returns null.
            localDataSource.getContents() ?: getRemoteContentsWithCaching()
        }
    }

    suspend fun hasNonValidCache(): Boolean {
        return localDataSource.getContents() == null
    }
}
