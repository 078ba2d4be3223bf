/*
 * Wraps the API repository's Rx trend calls as suspend functions, each running on a swappable
 * dispatcher that defaults to the IO pool.
 */
package jp.co.weltalin.android.yjtop.domain.repository.datasource

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordInfo
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext

/**
 * The defaults take the shared repository from the registry, so tests can pass their own
 * repository and dispatcher.
 */
class TrendRemoteDataSource(
    private val apiRepository: ApiRepository = DomainRegistry.getInstance().apiRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun getTrendSearchWordInfo(query: String): TrendSearchWordInfo {
        // This suspends until the Rx source emits, and any error it signals is thrown here to the
        // caller.
        return withContext(ioDispatcher) { apiRepository.getTrendSearchWordInfo(query).await() }
    }

    suspend fun getTrendSearchWordRanking(): TrendSearchWordRanking {
        return withContext(ioDispatcher) { apiRepository.getTrendSearchWordRanking().await() }
    }
}
