/*
 * Merges six upstream flows into AssistTab values. Nothing runs until collect is called, and each
 * collection subscribes to every flow again. combineTransform waits until every source has emitted
 * once. After that, any new emission re-runs the block with the latest value of each flow. The
 * block hands the latest values to repository.toAssistTab and emits the result.
 */
package jp.co.weltalin.shared.data.assisttab

import jp.co.weltalin.shared.data.assisttab.model.AssistTabContainer
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsDisplayed
import jp.co.weltalin.shared.datastore.api.model.MyScheduleEventsVisited
import jp.co.weltalin.shared.datastore.api.model.MySchedulePromotion
import jp.co.weltalin.shared.datastore.api.model.MyScheduleSchedulesVisited
import jp.co.weltalin.shared.data.assisttab.model.AssistTab
import jp.co.weltalin.shared.data.debugsettings.model.DebugSettings
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

class AssistTabCombineFlow(
    private val flows: Array<out Flow<Any?>>,
    private val repository: DefaultAssistTabRepository
): Flow<AssistTab> {

    override suspend fun collect(collector: FlowCollector<AssistTab>) {
        // The spread passes the array as varargs, so the position of each flow in the array
        // decides the slot it fills.
        combineTransform<Any?, AssistTab>(*flows) { array ->
            val container = array[0] as AssistTabContainer
            val eventsDisplayed = array[1] as MyScheduleEventsDisplayed
            val eventsVisited = array[2] as MyScheduleEventsVisited
            val schedulesVisited = array[3] as MyScheduleSchedulesVisited
            val promotion = array[4] as MySchedulePromotion
            val debugDataType = array[5] as DebugSettings.AssistMyScheduleDataType
            val assistTab = repository.toAssistTab(
                container,
                eventsDisplayed,
                eventsVisited,
                schedulesVisited,
                promotion,
                debugDataType
            )
            // Emits one AssistTab for each combined update, so a change in any single source
            // produces a full rebuilt tab.
            this.emit(assistTab)
        }.collect(collector)
    }
}
