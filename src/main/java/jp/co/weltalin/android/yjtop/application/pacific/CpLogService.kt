/*
 * Sends the finance content-provider log for an article. The article is mapped to a log entry and
 * appended to the stored entries, and the whole stored list is sent. The store is flushed once
 * sending completes or fails with a 4xx.
 */
package jp.co.weltalin.android.yjtop.application.pacific

import jp.co.weltalin.android.yjtop.domain.model.FinanceCpLog
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FinanceCpLogMapper
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CpLogPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import io.reactivex.Completable
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi.HttpException

class CpLogService(
    private val apiRepository: ApiRepository,
    private val cpLogPreferenceRepository: CpLogPreferenceRepository
) {

    constructor(domainRegistry: DomainRegistry) : this(
        domainRegistry.apiRepository,
        domainRegistry.preferenceRepositories.cpLog()
    )

    /**
     * A 404 counts as a client error and a 500 does not. A throwable that is not an HttpException
     * is never a client error.
     */
    private fun isClientError(throwable: Throwable) = throwable is HttpException && throwable.code in 400..499

    fun sendFinanceCpLog(pacificArticle: PacificArticle): Completable {
        return Single.just(pacificArticle)
            .map { FinanceCpLogMapper().map(pacificArticle) }
            .map { financeCpLog: FinanceCpLog ->
                cpLogPreferenceRepository.add(financeCpLog)
                // The entry is stored before sending. Entries kept from earlier unflushed sends go
                // out again together with this one.
                cpLogPreferenceRepository.getAll()
            }
            .flatMapCompletable {
                apiRepository.sendFinanceCpLog2(it)
            }
            .onErrorComplete { isClientError(it) } // 4xx系のエラーは黙殺
            .doOnComplete {
                // This runs after onErrorComplete, so a swallowed 4xx also clears the store. Any
                // other error skips the flush and keeps the entries for the next call.
                cpLogPreferenceRepository.flush()
            }
    }
}
