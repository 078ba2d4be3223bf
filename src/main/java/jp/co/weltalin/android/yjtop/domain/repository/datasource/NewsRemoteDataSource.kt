/*
 * Fetches news web contents from the news URL through the API repository on the IO dispatcher, as
 * a suspending call.
 */
package jp.co.weltalin.android.yjtop.domain.repository.datasource

import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class NewsRemoteDataSource(
    private val apiRepository: ApiRepository = DomainRegistry.getInstance().apiRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

    suspend fun getContents(): WebContents {
        return withContext(ioDispatcher) {
            // An API failure is thrown from await. NewsRepository catches it on a forced refresh
            // and falls back to the cache.
            apiRepository.getWebContents(AppUrls.newsUrl()).await()
        }
    }

}
