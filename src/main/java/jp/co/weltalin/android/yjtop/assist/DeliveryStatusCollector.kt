/*
 * Replaces the quick info section of the view model's UI state with each emitted quick info state,
 * leaving other fields untouched.
 */
package jp.co.weltalin.android.yjtop.assist

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class DeliveryStatusCollector(
    private val viewModel: AssistViewModel
) : FlowCollector<AssistQuickInfoState> {

    override suspend fun emit(value: AssistQuickInfoState) {
        viewModel.mutableUiState.update {
            it.copy(
                quickInfo = value
            )
        }
    }

}
