/*
 * Writes each emitted assist tab state's trouble info and schedule into the view model's UI state.
 */
package jp.co.weltalin.android.yjtop.assist

import jp.co.weltalin.android.yjtop.assist.usecase.ObserveAssistTabUseCase.AssistTabState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class AssistTabCollector(
    private val viewModel: AssistViewModel
) : FlowCollector<AssistTabState> {

    override suspend fun emit(value: AssistTabState) {
        viewModel.mutableUiState.update {
            // A null schedule counts as empty, as does one whose hasContent() is false.
            it.copy(
                troubleInfo = value.troubleInfo,
                isMyScheduleEmpty = value.mySchedule?.hasContent() != true,
                mySchedule = value.mySchedule,
            )
        }
    }
}
