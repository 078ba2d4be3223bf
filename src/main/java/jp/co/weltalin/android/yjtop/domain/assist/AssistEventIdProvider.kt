package jp.co.weltalin.android.yjtop.domain.assist

import jp.co.weltalin.shared.data.assisttab.AssistTabRepository

/** The id of the assist tab's current events, as the badge request names them. */
class AssistEventIdProvider(private val assistTabRepository: AssistTabRepository) {

    suspend fun getEventId(): String = assistTabRepository.getAssistEventId()
}
