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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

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
    val onAction: (QuickInfoItem.Action?) -> Unit = { action ->
        when (action) {
            is QuickInfoItem.Action.Link -> onLinkClick(action)
            is QuickInfoItem.Action.StockLink -> onStockClick(action)
            is QuickInfoItem.Action.AppLink -> onAppClick(action)
            QuickInfoItem.Action.None, null -> Unit
        }
    }
    val firstRow = rememberLazyListState()
    val secondRow = rememberLazyListState()
    LaunchedEffect(items, subItems) {
        scrollToQuickInfoFlow.collect { module ->
            val first = items.indexOfFirst { it.module() == module }
            val second = subItems.indexOfFirst { it.module() == module }
            if (first >= 0) firstRow.animateScrollToItem(first)
            if (second >= 0) {
                isExpanded.value = true
                secondRow.animateScrollToItem(second)
            }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(horizontal = 8.dp)) {
        QuickInfoRow(items, firstRow, onAction, onTrainTimerSetUpClick)
        if (isExpanded.value && subItems.isNotEmpty()) {
            QuickInfoRow(subItems, secondRow, onAction, onTrainTimerSetUpClick)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.fillMaxWidth()) {
            if (subItems.isNotEmpty()) {
                QuickInfoLink(if (isExpanded.value) "閉じる" else "もっとみる") { isExpanded.value = !isExpanded.value }
            }
            QuickInfoLink("一覧", onListClick)
            QuickInfoLink("設定", onSettingClick)
            QuickInfoLink("ヘルプ", onHelpClick)
        }
    }
}

@Composable
private fun QuickInfoRow(
    items: List<QuickInfoItem>,
    state: androidx.compose.foundation.lazy.LazyListState,
    onAction: (QuickInfoItem.Action?) -> Unit,
    onTrainTimerSetUpClick: () -> Unit,
) {
    LazyRow(state = state, horizontalArrangement = Arrangement.spacedBy(8.dp), contentPadding = PaddingValues(vertical = 4.dp)) {
        itemsIndexed(items) { _, item ->
            if (item is QuickInfoItem.Train) {
                // The train timer counts down to the next departure of the station shown; a station
                // not set up yet opens the timer's set-up.
                QuickInfoPanelTrainScheduleTimer(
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
                return@itemsIndexed
            }
            when (item) {
                is QuickInfoItem.Laundry -> QuickInfoPanelLaundryIndex(item, Modifier.width(160.dp)) { onAction(item.action) }
                is QuickInfoItem.Stock -> QuickInfoPanelFinance(item, Modifier.width(160.dp)) { onAction(item.action) }
                is QuickInfoItem.Horoscope -> QuickInfoPanelFortune(item, Modifier.width(160.dp)) { onAction(item.action) }
                else -> QuickInfoTextPanel(item, onAction)
            }
        }
    }
}

/** A panel whose own view is not built: its title and the lines of its main values. */
@Composable
private fun QuickInfoTextPanel(item: QuickInfoItem, onAction: (QuickInfoItem.Action?) -> Unit) {
    val (title, lines) = item.texts()
    QuickInfoPanelContainer(
        header = { QuickInfoPanelHeader(title) },
        content = {
            if (lines.isEmpty()) {
                QuickInfoPanelError()
            } else {
                lines.forEach { Text(it, fontSize = 13.sp, color = AppTheme.colors.textPrimary) }
            }
        },
        modifier = Modifier.width(160.dp),
        onClick = { onAction(item.action()) },
    )
}

@Composable
private fun QuickInfoLink(text: String, onClick: () -> Unit) {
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
    SpinnerScreen(Modifier.height(120.dp))
}

private fun QuickInfoItem.module(): QuickInfoScrollModule = when (this) {
    is QuickInfoItem.Weather -> QuickInfoScrollModule.WEATHER
    is QuickInfoItem.Horoscope -> QuickInfoScrollModule.HOROSCOPES
    is QuickInfoItem.Stock -> QuickInfoScrollModule.FINANCE
    is QuickInfoItem.Laundry -> QuickInfoScrollModule.LAUNDRYINDEX
    is QuickInfoItem.Point -> QuickInfoScrollModule.PAYPAYBALNCE
    is QuickInfoItem.Train -> QuickInfoScrollModule.TRANSITTIMETABLE
}

private fun QuickInfoItem.action(): QuickInfoItem.Action? = when (this) {
    is QuickInfoItem.Weather -> action
    is QuickInfoItem.Horoscope -> action
    is QuickInfoItem.Stock -> action
    is QuickInfoItem.Laundry -> action
    is QuickInfoItem.Point -> panelAction
    is QuickInfoItem.Train -> (first as? QuickInfoItem.Train.Slot.Data)?.action ?: (first as? QuickInfoItem.Train.Slot.Failure)?.action
}

/** A panel's title and the lines of its main values; no lines for a panel without data. */
private fun QuickInfoItem.texts(): Pair<String, List<String>> = when (this) {
    is QuickInfoItem.Weather -> "天気" to when (val s = state) {
        is QuickInfoItem.Weather.State.Data -> listOf("${s.temperatureNow}℃") +
            s.hours.filterNot { it.isPast }.take(3).map { "${it.hour}時 ${it.temperature}℃ ${it.probPrecip}%" }
        QuickInfoItem.Weather.State.Empty -> emptyList()
    }
    is QuickInfoItem.Horoscope -> "占い" to when (val s = state) {
        is QuickInfoItem.Horoscope.State.Data -> listOf("${s.name} ${s.rank}", s.comment)
        QuickInfoItem.Horoscope.State.Empty -> emptyList()
    }
    is QuickInfoItem.Stock -> "株価" to when (val s = state) {
        is QuickInfoItem.Stock.State.Prices -> listOf(s.first, s.second).map { "${it.name} ${it.price} ${it.change}" }
        QuickInfoItem.Stock.State.Empty -> emptyList()
    }
    is QuickInfoItem.Laundry -> "洗濯指数" to when (val s = state) {
        is QuickInfoItem.Laundry.State.Data -> listOf(s.title, s.advice)
        QuickInfoItem.Laundry.State.Empty -> emptyList()
    }
    is QuickInfoItem.Point -> "PayPay残高" to when (val s = state) {
        is QuickInfoItem.Point.State.Default -> listOf("${s.balance}円", "ポイント ${s.point}")
        is QuickInfoItem.Point.State.NotDisplay -> listOf(s.message)
        is QuickInfoItem.Point.State.Promotion -> listOf(s.title, s.content)
        QuickInfoItem.Point.State.Empty -> emptyList()
    }
    is QuickInfoItem.Train -> "時刻表" to listOf(first, second).flatMap { slot ->
        when (slot) {
            is QuickInfoItem.Train.Slot.Data -> listOf("${slot.station} ${slot.line}") +
                slot.timeTables.take(1).map { "${departure(it.departureTime)} ${it.direction}" }
            is QuickInfoItem.Train.Slot.NotSetting -> listOf(slot.mainText)
            is QuickInfoItem.Train.Slot.Failure -> emptyList()
        }
    }
}

private fun departure(millis: Long): String = SimpleDateFormat("H:mm", Locale.JAPAN).format(Date(millis))
