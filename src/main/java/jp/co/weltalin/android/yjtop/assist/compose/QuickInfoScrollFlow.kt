/*
 * On each collect, re-collects the wrapped flow through QuickInfoScrollCollector, so downstream
 * collectors receive only the modules of QuickInfo items; nulls and other items are skipped.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import jp.co.weltalin.android.yjtop.assist.AssistItem2
import jp.co.weltalin.android.yjtop.assist.QuickInfoScrollModule
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class QuickInfoScrollFlow(
    private val flow: Flow<AssistItem2?>,
) : Flow<QuickInfoScrollModule> {

    override suspend fun collect(collector: FlowCollector<QuickInfoScrollModule>) {
        flow.collect(QuickInfoScrollCollector(collector))
    }
}
