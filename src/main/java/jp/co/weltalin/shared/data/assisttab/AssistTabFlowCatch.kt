package jp.co.weltalin.shared.data.assisttab

import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import kotlinx.coroutines.flow.FlowCollector

// Swallows the error; the fallback tab is built but nothing is emitted.
internal suspend fun FlowCollector<AssistTab>.assistTabFlowCatch(e: Throwable): Unit {
    AssistTab(null, null)
}
