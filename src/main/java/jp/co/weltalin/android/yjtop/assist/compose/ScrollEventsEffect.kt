/*
 * Collects the view model's scroll events and scrolls the list to each target's index in the
 * current UI state through UiStateCollector; null events are skipped.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import jp.co.weltalin.android.yjtop.assist.AssistUiState
import jp.co.weltalin.android.yjtop.assist.AssistViewModel

internal class ScrollEventsEffect(
    private val viewModel: AssistViewModel,
    private val listState: LazyListState,
    private val uiState: State<AssistUiState>,
) {

    suspend operator fun invoke() {
        viewModel.scrollEvents.collect(
            UiStateCollector(listState, uiState)
        )
    }
}
