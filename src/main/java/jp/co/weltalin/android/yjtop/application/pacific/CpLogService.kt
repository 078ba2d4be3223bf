package jp.co.weltalin.android.yjtop.application.pacific

import jp.co.weltalin.android.yjtop.domain.model.FinanceCpLog
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.mapper.FinanceCpLogMapper
import jp.co.weltalin.android.yjtop.domain.repository.preference2.CpLogPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import retrofit2.HttpException
import se.a_2
import se.t_2

class CpLogService(
    private val apiRepository: ApiRepository,
    private val cpLogPreferenceRepository: CpLogPreferenceRepository
) {

    constructor(domainRegistry: DomainRegistry) : this(
        domainRegistry.apiRepository,
        domainRegistry.preferenceRepository.cpLog()
    )

    /**
     * Only HTTP responses with status 400 to 499 inclusive count as client errors; network
     * failures and 5xx responses do not.
     */
    private fun isClientError(throwable: Throwable) = throwable is HttpException && throwable.code() in 400..499

    fun sendFinanceCpLog(pacificArticle: PacificArticle): a_2 {
        return t_2.w(pacificArticle)
            .x { FinanceCpLogMapper().map(pacificArticle) }
            .x { financeCpLog: FinanceCpLog ->
                cpLogPreferenceRepository.add(financeCpLog)
                // The new log is stored before the read, so the list passed on holds it together
                // with any logs stored earlier.
                cpLogPreferenceRepository.getAll()
            }
            .s {
                apiRepository.sendFinanceCpLogs(it)
            }
            .z { isClientError(it) } // 4xx系のエラーは黙殺
            .q {
                cpLogPreferenceRepository.flush()
            }
    }
}
