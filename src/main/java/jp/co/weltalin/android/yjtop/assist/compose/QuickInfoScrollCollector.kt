package jp.co.weltalin.android.yjtop.assist.compose

import jp.co.weltalin.android.yjtop.assist.AssistItem2
import jp.co.weltalin.android.yjtop.assist.QuickInfoScrollModule
import kotlinx.coroutines.flow.FlowCollector

/** Forwards the module of quick-info targets only; other targets are dropped. */
internal class QuickInfoScrollCollector(
    private val collector: FlowCollector<QuickInfoScrollModule>,
) : FlowCollector<AssistItem2?> {

    /**
     * Null values, targets other than QuickInfo, and QuickInfo with a null module are dropped.
     */
    override suspend fun emit(value: AssistItem2?) {
        (value as? AssistItem2.QuickInfo)?.module?.apply {
            collector.emit(this)
        }
    }
}
