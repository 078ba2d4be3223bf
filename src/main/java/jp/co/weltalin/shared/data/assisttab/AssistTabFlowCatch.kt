package jp.co.weltalin.shared.data.assisttab

import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import kotlinx.coroutines.flow.FlowCollector

// Swallows the error and emits an empty fallback tab instead.
internal suspend fun FlowCollector<AssistTab>.assistTabFlowCatch(e: Throwable): Unit {
    emit(AssistTab(null, null))
}
