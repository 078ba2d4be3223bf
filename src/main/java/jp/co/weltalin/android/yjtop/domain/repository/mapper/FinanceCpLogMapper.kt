package jp.co.weltalin.android.yjtop.domain.repository.mapper

import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.FinanceCpLog

/** The body of the finance content-provider log: `{"logs":[{"contentId","mediaId","title"}...]}`. */
class FinanceCpLogMapper {
    fun toRequestBody(financeCpLogList: List<FinanceCpLog>): String =
        ObjectMapper().writeValueAsString(mapOf("logs" to financeCpLogList))
}
