/*
 * Shows the quick info panels in one or two sideways-scrolling rows above a row of text links, and
 * sends every panel tap through one dispatcher to the caller's callbacks. Both rows' scroll states
 * live here, so a collector of scrollToQuickInfoFlow can scroll to the panel of an emitted module,
 * expanding the second row first when the panel is there. isExpanded belongs to the caller and is
 * also flipped by the expand link.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.assist.QuickInfoScrollModule
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.compose.SpinnerScreen
import kotlinx.coroutines.flow.Flow

/**
 * The quick info panels: the first row, then (while [isExpanded]) the second, each a row that
 * scrolls sideways; a module named by [scrollToQuickInfoFlow] is scrolled into view. A tap follows
 * the panel's action; the links below open the panels' list, settings and help.
 */
@Composable
fun QuickInfoScreen(
    items: List<QuickInfoItem>,
    subItems: List<QuickInfoItem>,
    isExpanded: MutableState<Boolean>,
    scrollToQuickInfoFlow: Flow<QuickInfoScrollModule>,
    onLinkClick: (QuickInfoItem.Action.Link) -> Unit,
    onStockClick: (QuickInfoItem.Action.StockLink) -> Unit,
    onListClick: () -> Unit,
    onAppClick: (QuickInfoItem.Action.AppLink) -> Unit,
    onSettingClick: () -> Unit,
    onHelpClick: () -> Unit,
    onTrainTimerSetUpClick: () -> Unit,
) {
    // Maps a panel's action to the matching callback; the train panel also goes through this for
    // its data and failure slots.
    val onAction: (QuickInfoItem.Action?) -> Unit = { action ->
        when (action) {
            is QuickInfoItem.Action.Link -> onLinkClick(action)
            is QuickInfoItem.Action.StockLink -> onStockClick(action)
            is QuickInfoItem.Action.AppLink -> onAppClick(action)
            // A panel with no action, or with None, ignores the tap.
            QuickInfoItem.Action.None, null -> Unit
        }
    }
    // Remembered here rather than inside QuickInfoRow, so the scroll effect can drive both rows
    // and the second row keeps its position while it is collapsed.
    val firstRow = rememberLazyListState()
    val secondRow = rememberLazyListState()
    // Keyed on both lists, so new lists restart the collector and indexes are always looked up in
    // the lists being shown.
    LaunchedEffect(items, subItems) {
        scrollToQuickInfoFlow.collect { module ->
            val first = items.indexOfFirst { it.module() == module }
            val second = subItems.indexOfFirst { it.module() == module }
            // animateScrollToItem suspends until its scroll ends, so a second-row scroll starts
            // only after the first row's has finished.
            if (first >= 0) firstRow.animateScrollToItem(first)
            if (second >= 0) {
                // Expands before scrolling so the second row is shown on the next composition; the
                // write also reaches the caller's state.
                isExpanded.value = true
                secondRow.animateScrollToItem(second)
            }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 8.dp)) {
        QuickInfoRow(items, firstRow, onAction, onTrainTimerSetUpClick)
        // An empty subItems list hides the second row even while isExpanded is true.
        if (isExpanded.value && subItems.isNotEmpty()) {
            QuickInfoRow(subItems, secondRow, onAction, onTrainTimerSetUpClick)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxWidth()) {
            if (subItems.isNotEmpty()) {
                // Shown only when there is a second row to reveal; the label follows isExpanded,
                // and a tap flips it.
                QuickInfoLink(if (isExpanded.value) "閉じる" else "もっとみる") { isExpanded.value = !isExpanded.value }
            }
            QuickInfoLink("一覧", onListClick)
            QuickInfoLink("設定", onSettingClick)
            QuickInfoLink("ヘルプ", onHelpClick)
        }
    }
}

/**
 * Lays out one row of 160dp panels, choosing each panel's composable by the item's type; a Point
 * panel has separate panel and text actions, and a train slot not set up calls
 * onTrainTimerSetUpClick instead of onAction.
 */
@Composable
private fun QuickInfoRow(
    items: List<QuickInfoItem>,
    state: androidx.compose.foundation.lazy.LazyListState,
    onAction: (QuickInfoItem.Action?) -> Unit,
    onTrainTimerSetUpClick: () -> Unit,
) {
    LazyRow(state = state, horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(vertical = 4.dp)) {
        itemsIndexed(items) { _, item ->
            when (item) {
                // The train timer counts down to the next departure of the station shown; a station
                // not set up yet opens the timer's set-up.
                is QuickInfoItem.Train -> QuickInfoPanelTrainScheduleTimer(
                    item = item,
                    shouldDisplayFirstItem = remember(item) { mutableStateOf(true) },
                    modifier = Modifier.width(160.dp),
                    onClick = { slot ->
                        when (slot) {
                            is QuickInfoItem.Train.Slot.Data -> onAction(slot.action)
                            is QuickInfoItem.Train.Slot.Failure -> onAction(slot.action)
                            is QuickInfoItem.Train.Slot.NotSetting -> onTrainTimerSetUpClick()
                        }
                    },
                    onToggleChanged = {},
                    onClearItemHeights = {},
                )
                is QuickInfoItem.Weather -> QuickInfoPanelWeatherForecast(item, Modifier.width(160.dp)) { onAction(item.action) }
                is QuickInfoItem.Laundry -> QuickInfoPanelLaundryIndex(item, Modifier.width(160.dp)) { onAction(item.action) }
                is QuickInfoItem.Stock -> QuickInfoPanelFinance(item, Modifier.width(160.dp)) { onAction(item.action) }
                is QuickInfoItem.Horoscope -> QuickInfoPanelFortune(item, Modifier.width(160.dp)) { onAction(item.action) }
                is QuickInfoItem.Point -> QuickInfoPanelPayPayBalance(item, Modifier.width(160.dp), { onAction(item.panelAction) }, { onAction(item.textAction) })
            }
        }
    }
}

@Composable
private fun QuickInfoLink(text: String, onClick: () -> Unit) {
    // The test tag is built from the label, so changing a label also changes the tag that tests
    // look up.
    Text(
        text,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        color = AppTheme.colors.textSecondary,
        modifier = Modifier.clickable(onClick = onClick).padding(vertical = 8.dp).testTag("quickInfoLink_$text"),
    )
}

/** The loading state of the section before the first answer. */
@Composable
fun QuickInfoLoading() {
    // Fixed at 120dp tall while the panels load.
    SpinnerScreen(Modifier.height(120.dp))
}

/**
 * Pairs each panel type with the module the scroll flow names; as a when expression with no else,
 * it needs a branch for each new QuickInfoItem subtype.
 */
private fun QuickInfoItem.module(): QuickInfoScrollModule = when (this) {
    is QuickInfoItem.Weather -> QuickInfoScrollModule.WEATHER
    is QuickInfoItem.Horoscope -> QuickInfoScrollModule.HOROSCOPES
    is QuickInfoItem.Stock -> QuickInfoScrollModule.FINANCE
    is QuickInfoItem.Laundry -> QuickInfoScrollModule.LAUNDRYINDEX
    is QuickInfoItem.Point -> QuickInfoScrollModule.PAYPAYBALNCE
    is QuickInfoItem.Train -> QuickInfoScrollModule.TRANSITTIMETABLE
}
