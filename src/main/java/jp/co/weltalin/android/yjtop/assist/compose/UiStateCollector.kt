package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import jp.co.weltalin.android.yjtop.assist.AssistItem2
import jp.co.weltalin.android.yjtop.assist.AssistUiState
import kotlinx.coroutines.flow.FlowCollector

/** Scrolls the list to the position of each emitted scroll target in the current UI state. */
internal class UiStateCollector(
    private val listState: LazyListState,
    private val uiState: State<AssistUiState>,
) : FlowCollector<AssistItem2?> {

    /**
     * Null items are skipped. The index is looked up when each item arrives, so it follows the
     * latest UI state, not the state at collection start.
     */
    private suspend fun scrollToUiState(item: AssistItem2?) {
        item?.let {
            listState.scrollToItem(QuickInfoIndexHelper.indexOf(currentUiState(uiState), it))
        }
    }

    override suspend fun emit(value: AssistItem2?) {
        scrollToUiState(value)
    }
}
