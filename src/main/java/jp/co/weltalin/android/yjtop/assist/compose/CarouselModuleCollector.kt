package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.lazy.LazyListState
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.assist.QuickInfoScrollModule
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects scroll requests and scrolls the carousel to the card of the requested module.
 *
 * @param items items of cards in the carousel
 * @param state state of the carousel
 */
private class CarouselModuleCollector(
    private val items: List<QuickInfoItem>,
    private val state: LazyListState
) : FlowCollector<QuickInfoScrollModule?> {
    /**
     * A null value or a module that is not found in items leaves the carousel where it is.
     */
    override suspend fun emit(value: QuickInfoScrollModule?) {
        val index = value?.let { QuickInfoIndexHelper.indexOfModule(items, it) }
        if (index != null) {
            // This jumps straight to the card without animating.
            state.scrollToItem(index.toInt())
        }
    }
}
