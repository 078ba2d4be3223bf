package jp.co.weltalin.shared.data.assisttab.model

import jp.co.weltalin.shared.network.api.model.assisttabbff.AssistResponse

/** The last assist tab load: its response, or that it failed. */
sealed class AssistTabContainer {
    data class Success(val response: AssistResponse) : AssistTabContainer()

    data object Error : AssistTabContainer()
}
