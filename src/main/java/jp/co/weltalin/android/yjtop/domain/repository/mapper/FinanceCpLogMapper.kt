package jp.co.weltalin.android.yjtop.domain.repository.mapper

import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.yjtop.domain.model.FinanceCpLog
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle

/** The body of the finance content-provider log: `{"logs":[{"contentId","mediaId","title"}...]}`; one log per read article. */
class FinanceCpLogMapper {
    fun map(article: PacificArticle): FinanceCpLog = FinanceCpLog(article.contentId, article.mediaId.orEmpty(), article.shareTitle)

    fun toRequestBody(financeCpLogList: List<FinanceCpLog>): String =
        ObjectMapper().writeValueAsString(mapOf("logs" to financeCpLogList))
}
