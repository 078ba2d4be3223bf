/*
 * Builds the trend ranking screen pieces in Compose: a header strip with a title and an update
 * control, and a row for each ranked word with its rank, badge and optional sub info. The header
 * takes its text, menu items and selection callback from the ranking UI state. Each item row
 * builds view and click loggers from its position and word, reports a page view through
 * LoggerEffect, and reports a click before calling the item's tap callback. The row records where
 * the word starts in mutable state, and a custom layout reads that state so the sub info lines up
 * under the word.
 */
package jp.co.weltalin.android.yjtop.trend.compose

import android.annotation.SuppressLint

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.common.ui.withLog
import jp.co.weltalin.android.yjtop.trend.LocalTrendLogger
import jp.co.weltalin.android.yjtop.trend.LoggerEffect
import jp.co.weltalin.android.yjtop.trend.TrendRankingUiState

import kotlin.math.roundToInt

import typography.TrendTypography

/**
 * Calls content only when value is non-null, passing the non-null value; for null nothing is
 * emitted, so the slot adds no child and no spacing to the enclosing layout.
 */
@Composable
internal fun <T : Any> RenderIfValueExists(
    value: T?,
    content: @Composable (T) -> Unit
) {
    value?.let {
        content(it)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TrendRanking(
    uiState: TrendRankingUiState.RankingUiState,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(AppTheme.colors.primary)
    ) {
        // FlowRow with SpaceBetween puts the title at the left edge and the update control at the
        // right, and moves the control to a new line when both do not fit in the width.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 8.dp,
                    vertical = 12.dp
                ),
            maxItemsInEachRow = Int.MAX_VALUE,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = "検索急上昇ランキング",
                modifier = Modifier.align(Alignment.CenterVertically),
                color = AppTheme.colors.onPrimary,
                style = TrendTypography.rankingText
            )
            RankingUpdateControl(
                modifier = Modifier.align(Alignment.CenterVertically),
                updatedText = uiState.updatedText,
                dropdownMenuText = uiState.dropDownMenuText,
                dropdownMenuItems = uiState.dropDownMenuItems,
                onDropdownMenuItemSelected = uiState.onDropDownMenuItemSelected
            )
        }
    }
}

/**
 * Renders one ranked word; the word row's position feeds the sub info column's layout through
 * trendWordOffset.
 */
@SuppressLint("IfInCompose")
@Composable
internal fun TrendRankingItem(itemData: TrendRankingUiState.RankingUiState.RankingItem) {
    // Starts at zero, so the first layout places the sub info at x = 0 until onPlaced records the
    // real offset; the layout block reads this state, so a change triggers a new layout.
    var trendWordOffset by remember { mutableStateOf(IntOffset.Zero) }
    val logger = LocalTrendLogger.current
    // The view and click loggers are rebuilt on every recomposition from the current position and
    // word.
    val viewLog = logger.module.providePageLogger()
        .withPosition(
            itemData.position,
            itemData.word
        )
    val clickLog = logger.module.provideClickLogger()
        .withPosition(
            itemData.position,
            itemData.word
        )
    LoggerEffect(
        { logger.onPageView(viewLog) },
    )
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.primary)
            .clickable {
                // The click is logged before onTap runs, so the log is sent even if the callback
                // navigates away.
                logger.onClick(clickLog)
                itemData.onTap(
                    false,
                    itemData.position
                )
            }
            .withLog(
                itemData.word,
                viewLog,
                LocalView.current,
            )
            .padding(
                start = 8.dp,
                top = 4.dp,
                end = 8.dp,
                bottom = 8.dp,
            )
            .testTag("trendRankingItem")
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        vertical = 2.dp
                    ),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                RankLabel(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .widthIn(min = 18.dp),
                    position = itemData.position
                )
                // positionInParent is relative to the outer Row, which spans the full item width
                // with no horizontal padding, so its x equals the rank label width plus the 8.dp
                // spacing and matches the sub info column's start.
                Row(
                    modifier = Modifier
                        .onPlaced {
                            // Remember where the word starts so the sub info below can line up with it
                            val position = it.positionInParent()
                            trendWordOffset = IntOffset(
                                x = position.x.roundToInt(),
                                y = position.y.roundToInt()
                            )
                        },
                ) {
                    // weight with fill = false lets a long word shrink and end in an ellipsis,
                    // leaving room for the badge, while a short word takes only its own width so
                    // the badge sits right after it.
                    Text(
                        modifier = Modifier.weight(1f, false),
                        text = itemData.word,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TrendTypography.rankingText,
                        color = AppTheme.colors.primaryLink
                    )
                    RankStatusIcon(
                        modifier = Modifier.align(Alignment.CenterVertically),
                        badge = itemData.badge
                    )
                }

            }
            // The end padding is applied before the layout block, so the constraints seen there
            // already exclude those 8.dp.
            Column(
                modifier = Modifier
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = 8.dp,
                        bottom = 0.dp
                    )
                    .layout { measurable, constraints ->
                        // Shift the content right by the word's offset and shrink it by the same amount
                        val placeable = measurable.measure(
                            constraints.copy(
                                maxWidth = constraints.maxWidth - trendWordOffset.x
                            )
                        )
                        // The layout keeps the full incoming width, but the child is measured
                        // narrower and placed at the word's x. For example, with maxWidth 300 px
                        // and an offset of 40 px, the child gets 260 px and starts at x = 40. An
                        // offset larger than maxWidth would give a negative maxWidth.
                        layout(constraints.maxWidth, placeable.height) {
                            placeable.place(trendWordOffset.x, 0)
                        }
                    },
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // A non-null but empty list still adds an empty Row, so the 4.dp gap before a
                // forecast message remains.
                RenderIfValueExists(itemData.subInfo.valueLabels) { valueLabels ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        valueLabels.forEach { valueLabel ->
                            Text(
                                text = valueLabel,
                                style = AppTheme.typography.textStyleCaption2,
                                color = AppTheme.colors.onSurfaceVariant,
                            )
                        }
                    }
                }
                // The forecast message is drawn below the value labels and uses the same caption
                // style.
                RenderIfValueExists(itemData.subInfo.forecastMessage) {
                    Text(
                        text = it,
                        style = AppTheme.typography.textStyleCaption2,
                        color = AppTheme.colors.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
