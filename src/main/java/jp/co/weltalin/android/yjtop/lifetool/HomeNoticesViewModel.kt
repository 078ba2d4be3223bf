/*
 * Turns a list of home notices and a container width into the rows of the home notice strip.
 * Callers push notices through setHomeNoticeItems and the width through setContainerWidth. The
 * init block combines the two shared flows and hands each latest pair to NoticesCollector, which
 * sizes every notice and emits the result on homeItemsFlow. Nothing is emitted until both a notice
 * list and a width have arrived.
 */
package jp.co.weltalin.android.yjtop.lifetool

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class HomeNoticesViewModel : ViewModel() {
    class Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return HomeNoticesViewModel() as T
        }
    }

    /**
     * Only NoticesCollector writes to this; outside code reads it through the read-only
     * homeItemsFlow.
     */
    private val homeItems = MutableSharedFlow<List<ListItem>>()
    val homeItemsFlow: SharedFlow<List<ListItem>> = homeItems.asSharedFlow()
    val noticeItems = MutableSharedFlow<List<HomeNotice.Item>>()
    val containerWidth = MutableSharedFlow<Int>()

    init {
        viewModelScope.launch {
            // combine runs again on every new value from either flow and pairs it with the latest
            // value of the other, so a width change alone resizes the current notices.
            noticeItems
                .combine(containerWidth) { noticeItems, containerWidth -> noticeItems to containerWidth }
                .collect(NoticesCollector())
        }
    }

    /**
     * emit is a suspend call, so it runs in a coroutine tied to the ViewModel's lifetime.
     */
    fun setHomeNoticeItems(items: List<HomeNotice.Item>) {
        viewModelScope.launch {
            this@HomeNoticesViewModel.noticeItems.emit(items)
        }
    }

    fun setContainerWidth(width: Int) {
        viewModelScope.launch {
            containerWidth.emit(width)
        }
    }

    private inner class NoticesCollector : FlowCollector<Pair<List<HomeNotice.Item>, Int>> {
        override suspend fun emit(value: Pair<List<HomeNotice.Item>, Int>) {
            val (noticeItems, containerWidth) = value
            collectNotices(noticeItems, containerWidth)
        }

        private suspend fun collectNotices(
            noticeItems: List<HomeNotice.Item>,
            containerWidth: Int
        ) {
            homeItems.emit(
                noticeItems.map {
                    // View type and width both depend on the list size, so every notice in one
                    // emission gets the same view type.
                    HomeNoticeItem(
                        item = it,
                        viewType = viewTypeFor(noticeItems.size),
                        width = calculateItemWidth(it, noticeItems.size, containerWidth)
                    )
                }.toMutableList<ListItem>()
                    .apply {
                        // The assist tab is only shown when there is more than one notice
                        if (noticeItems.size > 1) {
                            add(AssistTab)
                        }
                    }
            )
        }
    }

    companion object {
        private fun viewTypeFor(itemsSize: Int): HomeNoticeItem.ViewType {
            return when {
                itemsSize > 1 -> HomeNoticeItem.ViewType.MULTI
                else -> HomeNoticeItem.ViewType.SINGLE
            }
        }

        /**
         * With a 1000 px container, a single notice fills all 1000. With two notices, a high
         * priority one gets 675 and any other gets 450; with three or more they get 600 and 400.
         * An empty list never reaches this because map calls it once per item.
         */
        fun calculateItemWidth(
            item: HomeNotice.Item,
            itemsSize: Int,
            containerWidth: Int
        ): Int = when (itemsSize) {
            1 -> containerWidth
            2 -> (if (item.isHighPriority) (containerWidth * 0.675) else (containerWidth * 0.45)).roundToInt()
            else -> (if (item.isHighPriority) (containerWidth * 0.6) else (containerWidth * 0.4)).roundToInt()
        }
    }
}
