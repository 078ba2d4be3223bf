/*
 * Each emitted pair passes its number to the badge update and its list to the UI state.
 */
package jp.co.weltalin.android.yjtop.assist

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class LinkedStatusCollector(
    private val viewModel: AssistViewModel
) : FlowCollector<Pair<Long, List<AssistItem>>> {

    override suspend fun emit(value: Pair<Long, List<AssistItem>>) {
        // Zero or negative numbers skip the badge call only.
        if (value.first > 0L) {
            viewModel.updateBadgeForPushListUseCase(value.first)
        }

        viewModel.mutableUiState.update {
            it.copy(
                itemList = value.second
            )
        }
    }
}
