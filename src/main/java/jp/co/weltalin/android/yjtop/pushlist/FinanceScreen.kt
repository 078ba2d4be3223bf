/*
 * Renders a clickable finance card on the push list, showing two index quotes and a price
 * timestamp, or an error message when no data is given. FinanceScreen wraps whichever body applies
 * in FinanceContainer, which draws the card frame and title and places that body in its lower
 * area. SuccessScreen lays out one FinanceContent row per quote, and each row shrinks its price
 * text through repeated layout passes until it fits. All text sizes pass through dpToSp, and
 * change values take their colour from changePriceColor.
 */
package jp.co.weltalin.android.yjtop.pushlist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.Finance

/**
 * Picks the card body from the nullability of finance alone: a null value is the only route to the
 * error body, and both bodies share the same frame and click handler.
 */
@Composable
fun FinanceScreen(
    modifier: Modifier = Modifier,
    finance: Finance?,
    onClick: () -> Unit,
) {
    FinanceContainer(
        modifier = modifier,
        onClick = onClick
    ) {
        if (finance != null) {
            // A fresh Modifier is passed rather than the caller's modifier, so the caller's
            // modifier applies only to the outer card.
            SuccessScreen(
                modifier = Modifier,
                finance = finance
            )
        } else {
            ErrorScreen(modifier = Modifier)
        }
    }
}

/**
 * Fills the content box the card gives it and centres a single bold error message there.
 */
@Composable
private fun ErrorScreen(modifier: Modifier) {
    Box(
        contentAlignment = Alignment.Center,
        modifier = modifier.fillMaxSize()
    ) {
        // Sizes go through dpToSp, so text size tracks the dp resource rather than the user's font
        // scale.
        Text(
            text = stringResource(id = R.string.pushlist_finance_error),
            fontSize = dpToSp(dimensionResource(id = R.dimen.pushlist_map_text_size)),
            color = colorResource(id = R.color.gray_4C4C4C),
            fontWeight = FontWeight.Bold,
            lineHeight = dpToSp(dimensionResource(id = R.dimen.pushlist_map_text_line_height))
        )
    }
}

@Composable
private fun SuccessScreen(modifier: Modifier, finance: Finance) {
    // Stacks the Nikkei row, the NY Dow row and the timestamp, with an 8dp resource gap between
    // each.
    Column {
        FinanceContent(
            modifier = modifier,
            name = finance.nikkei.name,
            price = finance.nikkei.price,
            changePrice = finance.nikkei.changePrice,
            changeRate = finance.nikkei.changeRate,
            changeColor = finance.nikkei.changeColor
        )
        Spacer(modifier = modifier.height(dimensionResource(id = R.dimen.pushlist_margin_8dp)))
        FinanceContent(
            modifier = modifier,
            name = finance.nyDow.name,
            price = finance.nyDow.price,
            changePrice = finance.nyDow.changePrice,
            changeRate = finance.nyDow.changeRate,
            changeColor = finance.nyDow.changeColor
        )
        Spacer(modifier = modifier.height(dimensionResource(id = R.dimen.pushlist_margin_8dp)))
        // The price time is inserted into the formatted string resource as its single argument.
        Text(
            text = stringResource(id = R.string.pushlist_delta_time, finance.priceTime),
            modifier = modifier
                .padding(start = dimensionResource(id = R.dimen.pushlist_margin_4dp)),
            fontSize = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_delta_time_text_size)),
            color = colorResource(id = R.color.gray_4C4C4C),
            lineHeight = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_delta_time_text_line_height))
        )
    }
}

/**
 * Supplies the shared card frame with a fixed height, the bold title and a padded box that hosts
 * the body passed as content.
 */
@Composable
private fun FinanceContainer(
    modifier: Modifier,
    onClick: () -> Unit,
    content: @Composable (() -> Unit)
) {
    // Modifier order matters: padding comes before clickable, so taps on the outer margins are not
    // handled, and the fixed height comes before clickable, so the touch area matches the card's
    // visible size.
    Card(
        modifier = modifier
            .padding(
                start = dimensionResource(id = R.dimen.pushlist_margin_16dp),
                end = dimensionResource(id = R.dimen.pushlist_margin_4dp),
                bottom = dimensionResource(id = R.dimen.pushlist_margin_16dp)
            )
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.pushlist_finance_card_height))
            .clickable(
                onClick = onClick
            )
            .focusable(enabled = true),
        shape = RoundedCornerShape(dimensionResource(id = R.dimen.pushlist_margin_node)),
        colors = CardDefaults.cardColors(containerColor = colorResource(id = R.color.white)),
        elevation = CardDefaults.cardElevation(dimensionResource(id = R.dimen.pushlist_margin_6dp))
    ) {
        Column {
            Text(
                text = stringResource(id = R.string.pushlist_finance_title),
                modifier = Modifier
                    .padding(
                        start = dimensionResource(id = R.dimen.pushlist_margin_13_5dp),
                        top = dimensionResource(id = R.dimen.pushlist_margin_12_5dp)
                    )
                    .wrapContentSize(Alignment.TopStart),
                fontSize = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_news_title_text_size)),
                color = colorResource(id = R.color.gray_818389),
                fontWeight = FontWeight.Bold,
            )
            Spacer(
                modifier = Modifier
                    .height(dimensionResource(id = R.dimen.pushlist_margin_8dp))
            )
            // The content box fills the space under the title and spacer, and TopCenter keeps
            // short bodies pinned to the top.
            Box(
                contentAlignment = Alignment.TopCenter,
                modifier = Modifier
                    .padding(
                        start = dimensionResource(id = R.dimen.pushlist_margin_16dp),
                        end = dimensionResource(id = R.dimen.pushlist_margin_16dp),
                        bottom = dimensionResource(id = R.dimen.pushlist_margin_16dp)
                    )
                    .fillMaxSize()
            ) {
                content()
            }
        }
    }
}

/**
 * Draws one quote row with the name on the left and the price and change values right-aligned. The
 * two size parameters set the starting and minimum price font sizes.
 */
@Composable
private fun FinanceContent(
    modifier: Modifier,
    name: String,
    price: String,
    priceDefaultTextSize: Dp = dimensionResource(id = R.dimen.pushlist_finance_title_text_size),
    priceMinTextSize: Dp = dimensionResource(id = R.dimen.pushlist_finance_title_min_text_size),
    changePrice: String,
    changeRate: String,
    changeColor: Finance.Price.ChangeColor
) {
    // Keyed on price, so a new price string resets the size to the default and is measured again
    // from full size instead of keeping an earlier, smaller size.
    var priceTextSize by remember(price) { mutableStateOf(priceDefaultTextSize) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(id = R.dimen.pushlist_margin_16dp))
    ) {
        // The name takes its natural width first, and the right-hand column receives whatever
        // width remains.
        Text(
            text = name,
            modifier = modifier
                .align(Alignment.CenterVertically),
            color = colorResource(id = R.color.gray_818389),
            fontSize = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_news_item_title_text_size)),
            fontWeight = FontWeight.Bold,
            lineHeight = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_news_item_title_line_height))
        )
        // fillMaxWidth here fills only the width the name leaves, so Alignment.End pushes price
        // and change text to the card's right padding.
        Column(
            horizontalAlignment = Alignment.End,
            modifier = modifier.fillMaxWidth()
        ) {
            Text(
                text = price,
                color = colorResource(id = R.color.gray_424242),
                fontSize = dpToSp(priceTextSize),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                lineHeight = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_price_line_height)),
                onTextLayout = {
                    // Shrink the price by 1dp per layout pass until it fits or reaches the minimum size
                    if (it.didOverflowWidth && (priceTextSize > priceMinTextSize)) {
                        // Each decrement changes state, which triggers another composition and
                        // layout, so onTextLayout runs again. For example, a 20dp default with a
                        // 16dp minimum allows at most four shrink steps, after which the ellipsis
                        // handles any overflow that remains.
                        priceTextSize -= 1.dp
                    }
                }
            )
            // Change amount and rate sit side by side with the same size and colour, so both
            // follow the direction set by changeColor.
            Row {
                Text(
                    text = changePrice,
                    color = changePriceColor(changeColor),
                    fontSize = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_item_danger_text_size)),
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    lineHeight = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_item_danger_line_height))
                )
                // The rate is formatted through a string resource that takes the raw changeRate
                // text as its argument.
                Text(
                    text = stringResource(R.string.pushlist_finance_change_rate, changeRate),
                    color = changePriceColor(changeColor),
                    fontSize = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_item_danger_text_size)),
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    lineHeight = dpToSp(dimensionResource(id = R.dimen.pushlist_finance_item_danger_line_height))
                )
            }
        }
    }
}

/**
 * Converts through the current density's font scale, so a dp value becomes an sp value that
 * renders at that dp size whatever the system font scale is.
 */
@Composable
private fun dpToSp(dp: Dp) = with(LocalDensity.current) { dp.toSp() }

/**
 * Maps the change direction to a text colour: POSITIVE is red, NEGATIVE is blue, and ZERO or any
 * other value is the same gray used for the error and timestamp text.
 */
@Composable
private fun changePriceColor(color: Finance.Price.ChangeColor) =
    when (color) {
        Finance.Price.ChangeColor.POSITIVE -> colorResource(id = R.color.red_F23E30)
        Finance.Price.ChangeColor.NEGATIVE -> colorResource(id = R.color.blue_0180C7)
        Finance.Price.ChangeColor.ZERO -> colorResource(id = R.color.gray_4C4C4C)
        else -> colorResource(id = R.color.gray_4C4C4C)
    }
