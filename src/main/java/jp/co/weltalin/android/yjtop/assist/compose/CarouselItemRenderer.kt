package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders the item at the given LazyList index of the carousel.
 *
 * @param items a list of compose items
 */
private class CarouselItemRenderer(
    private val items: List<@Composable () -> Unit>
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws IndexOutOfBoundsException.
        items[index]()
    }
}
