/*
 * Renders a finance quick-info panel with two priced entries and an update time, or an error view
 * when the stock item has no prices. QuickInfoPanelFinance picks the branch from the item's state.
 * It passes each entry's fields down to the contents composable as flat strings plus an integer
 * color code. The contents lay out both entries with one shared row composable, and each entry's
 * change text is colored by changePriceColor from its code. No state is kept here, and all shown
 * content comes from the passed item.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTextStyles
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * Wraps either the prices layout or the error view in QuickInfoPanelContainer, which receives the
 * caller's modifier and click handler unchanged.
 */
@Composable
fun QuickInfoPanelFinance(
    item: QuickInfoItem.Stock,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The title slot is intentionally empty.
    QuickInfoPanelContainer(
        header = {},
        content = {
            when (val state = item.state) {
                is QuickInfoItem.Stock.State.Prices -> {
                    // The contents composable takes plain values, so the four fields of the first
                    // and second entries are passed one by one.
                    QuickInfoPanelFinanceContents(
                        updatedTime = state.updatedTime,
                        firstItemName = state.first.name,
                        firstItemAverage = state.first.price,
                        firstItemChange = state.first.change,
                        firstItemChangeColor = state.first.changeColor,
                        secondItemName = state.second.name,
                        secondItemAverage = state.second.price,
                        secondItemChange = state.second.change,
                        secondItemChangeColor = state.second.changeColor
                    )
                }
                is QuickInfoItem.Stock.State.Empty -> {
                    // An Empty state shows only the error view, with no entries and no update
                    // time.
                    QuickInfoPanelError()
                }
            }
        },
        modifier = modifier,
        onClick = onClick
    )
}

@Composable
private fun QuickInfoPanelFinanceContents(
    updatedTime: String,
    firstItemName: String,
    firstItemAverage: String,
    firstItemChange: String,
    firstItemChangeColor: Int,
    secondItemName: String,
    secondItemAverage: String,
    secondItemChange: String,
    secondItemChangeColor: Int,
) {
    // The outer column spaces the entries block and the time row 8 dp apart and centers its
    // children, so the time row must opt out below to sit at the start edge.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .padding(top = 6.dp)
            .testTag("financeContents")
    ) {
        // Entries inside this block are only 6 dp apart, closer together than the 8 dp gap to the
        // time row.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
        ) {
            QuickInfoPanelFinanceData(
                firstItemName,
                firstItemAverage,
                firstItemChange,
                firstItemChangeColor
            )
            QuickInfoPanelFinanceData(
                secondItemName,
                secondItemAverage,
                secondItemChange,
                secondItemChangeColor
            )
        }
        // Overrides the parent's centered alignment so the time caption aligns to the start edge.
        Row(
            horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.Start),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.align(Alignment.Start)
        ) {
            Text(
                text = updatedTime,
                color = AppTheme.colors.textSecondary,
                style = AppTextStyles.caption,
            )
            // Fixed caption label placed 2 dp after the time string, both in the secondary caption
            // style.
            Text(
                text = "更新",
                color = AppTheme.colors.textSecondary,
                style = AppTextStyles.caption,
            )
        }
    }
}

/**
 * FlowRow is marked as an experimental layout API, hence the opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuickInfoPanelFinanceData(
    text: String,
    price: String,
    changePrice: String,
    changeColor: Int,
) {
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = 8.dp,
                end = 8.dp
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalArrangement = Arrangement.spacedBy(space = 4.dp, alignment = Alignment.CenterVertically)
    ) {
        // Centered vertically so a one-line name lines up with the middle of the two-line price
        // column.
        Text(
            text = text,
            style = TextStyle(
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
                color = AppTheme.colors.textSecondary
            ),
            modifier = Modifier.align(Alignment.CenterVertically)
        )
        // The spacing of -1 dp pulls the change line one dp up into the price line, and End
        // alignment right-aligns both lines.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(space = (-1).dp, alignment = Alignment.Top),
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = price,
                style = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = AppTheme.colors.textPrimary,
                    textAlign = TextAlign.Right
                )
            )
            // The color is chosen per entry from its integer code, and the change text itself is
            // shown as given.
            Text(
                text = changePrice,
                color = changePriceColor(changeColor),
                style = AppTextStyles.body,
            )
        }
    }
}

/**
 * Maps the item's change status to a text color: 1 is positive and -1 is negative. 0 and any other
 * value fall back to the secondary text color, so unexpected codes render like "no change".
 */
@Composable
fun changePriceColor(status: Int): Color {
    return when (status) {
        0 -> AppTheme.colors.textSecondary
        1 -> AppTheme.colors.primary
        -1 -> AppTheme.colors.textLink
        else -> AppTheme.colors.textSecondary
    }
}
