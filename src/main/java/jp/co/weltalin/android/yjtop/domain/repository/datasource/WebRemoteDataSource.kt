/*
 * Fetches web contents for a URL through the API repository, turning its Rx result into a suspend
 * call on an IO dispatcher by default.
 */
package jp.co.weltalin.android.yjtop.domain.repository.datasource

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.WebContents
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

class WebRemoteDataSource(
    private val apiRepository: ApiRepository = DomainRegistry.getInstance().apiRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun getContents(url: String): WebContents {
        // The page load runs off the caller's thread, and a failed request surfaces as a thrown
        // exception.
        return withContext(ioDispatcher) { apiRepository.getWebContents(url).await() }
    }
}
