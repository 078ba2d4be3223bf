/*
 * Renders a fixed-height, clickable card that shows two market price rows and a price timestamp,
 * or an error message when no data is given. FinanceScreen picks the body by checking whether
 * finance is null. It passes that body as a slot to FinanceContainer, which draws the card frame
 * and the title and places the slot below them. SuccessScreen builds one FinanceContent row for
 * finance.nikkei and one for finance.nyDow, then the formatted priceTime. All font sizes pass
 * through dpToSp, and the change texts get their color from changePriceColor.
 */
package jp.co.weltalin.android.yjtop.pushlist.compose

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import jp.co.weltalin.android.yjtop.domain.model.Finance

/**
 * A null finance is the only error signal: a non-null value shows the rows and null shows
 * ErrorScreen. The caller's modifier goes only to the card, and the inner screens get a fresh
 * Modifier, so caller padding or sizing is not applied a second time inside.
 */
@Composable
fun FinanceScreen(
    modifier: Modifier = Modifier,
    finance: Finance?,
    onClick: () -> Unit,
) {
    FinanceContainer(modifier = modifier, onClick = onClick) {
        if (finance != null) {
            SuccessScreen(modifier = Modifier, finance = finance)
        } else {
            ErrorScreen(modifier = Modifier)
        }
    }
}

/**
 * Card frame shared by both states; the slot content sits in a Box under the title, aligned
 * top-center, and fills whatever height of the fixed card is left after the paddings.
 */
@Composable
private fun FinanceContainer(
    modifier: Modifier,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Modifiers apply outer to inner. Padding comes first, so the outer gap sits outside the card
    // and outside the clickable area. Height is fixed, so a long body cannot grow the card.
    Card(
        modifier = modifier
            .padding(
                start = dimensionResource(2131166510),
                end = dimensionResource(2131166502),
                bottom = dimensionResource(2131166510),
            )
            .fillMaxWidth()
            .height(dimensionResource(2131166308))
            .clickable(onClick = onClick)
            .focusable(true),
        shape = RoundedCornerShape(dimensionResource(2131166733)),
        colors = CardDefaults.cardColors(containerColor = colorResource(2131100339)),
        elevation = CardDefaults.cardElevation(defaultElevation = dimensionResource(2131165416)),
    ) {
        Column {
            Text(
                text = stringResource(2131821506),
                modifier = Modifier
                    .padding(
                        start = dimensionResource(2131166483),
                        top = dimensionResource(2131166481),
                    )
                    .wrapContentSize(Alignment.TopStart),
                color = colorResource(2131100551),
                fontSize = dpToSp(11.dp),
                fontWeight = FontWeight.Bold,
            )
            Spacer(modifier = Modifier.height(dimensionResource(2131166506)))
            Box(
                modifier = Modifier
                    .padding(
                        start = dimensionResource(2131166510),
                        end = dimensionResource(2131166510),
                        bottom = dimensionResource(2131166510),
                    )
                    .fillMaxSize(),
                contentAlignment = Alignment.TopCenter,
            ) {
                content()
            }
        }
    }
}

@Composable
private fun SuccessScreen(modifier: Modifier, finance: Finance) {
    // Both index rows use the same layout. The spacer between them and the spacer before the
    // timestamp use the same dimension.
    Column {
        with(finance.nikkei) {
            FinanceContent(
                modifier = modifier,
                name = name,
                price = price,
                changePrice = changePrice,
                changeRate = changeRate,
                changeColor = changeColor,
            )
        }
        Spacer(modifier = modifier.height(dimensionResource(2131166506)))
        with(finance.nyDow) {
            FinanceContent(
                modifier = modifier,
                name = name,
                price = price,
                changePrice = changePrice,
                changeRate = changeRate,
                changeColor = changeColor,
            )
        }
        Spacer(modifier = modifier.height(dimensionResource(2131166506)))
        // priceTime is a format argument of the string resource, so the shown text is that
        // resource's pattern with the time filled in.
        Text(
            text = stringResource(2131821505, finance.priceTime),
            modifier = modifier.padding(start = dimensionResource(2131166502)),
            color = colorResource(2131100554),
            fontSize = dpToSp(10.dp),
            lineHeight = dpToSp(14.dp),
        )
    }
}

@Composable
private fun ErrorScreen(modifier: Modifier) {
    // The error text is centered in the whole area left under the title.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(2131821479),
            color = colorResource(2131100554),
            fontSize = dpToSp(11.dp),
            fontWeight = FontWeight.Bold,
            lineHeight = dpToSp(15.dp),
        )
    }
}

/**
 * One row with the name on the left and a right-aligned column holding the price above the change
 * amount and rate. priceDefaultTextSize and priceMinTextSize bound how far the price text can
 * shrink.
 */
@Composable
private fun FinanceContent(
    modifier: Modifier,
    name: String,
    price: String,
    priceDefaultTextSize: Dp = 13.dp,
    priceMinTextSize: Dp = 10.dp,
    changePrice: String,
    changeRate: String,
    changeColor: Finance.Price.ChangeColor,
) {
    // Keyed on price, so a new price value starts again at the default size instead of keeping a
    // size shrunk for an older, longer string.
    var priceTextSize by remember(price) { mutableStateOf(priceDefaultTextSize) }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(2131166510)),
    ) {
        Text(
            text = name,
            modifier = modifier.align(Alignment.CenterVertically),
            color = colorResource(2131100551),
            fontSize = dpToSp(11.dp),
            fontWeight = FontWeight.Bold,
            lineHeight = dpToSp(15.dp),
        )
        // fillMaxWidth here takes the width left after the name, and that is the space the price
        // must fit into.
        Column(
            modifier = modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.End,
        ) {
            Text(
                text = price,
                color = colorResource(2131100549),
                fontSize = dpToSp(priceTextSize),
                fontWeight = FontWeight.Bold,
                lineHeight = dpToSp(20.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                onTextLayout = {
                    // Shrink the price text step by step until it fits or reaches the minimum size
                    if (it.hasVisualOverflow && priceTextSize > priceMinTextSize) {
                        // Each decrement changes state, which recomposes and lays the text out
                        // again, so this callback runs once per step. With the defaults, 13dp down
                        // to 10dp allows at most three shrinks. A price still too long at 10dp
                        // stays cut off with an ellipsis.
                        priceTextSize -= 1.dp
                    }
                },
            )
            Row {
                Text(
                    text = changePrice,
                    color = changePriceColor(changeColor),
                    fontSize = dpToSp(10.dp),
                    fontWeight = FontWeight.Bold,
                    lineHeight = dpToSp(14.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // changeRate is filled into a string resource pattern. Both change texts take the
                // same color from changeColor.
                Text(
                    text = stringResource(2131821504, changeRate),
                    color = changePriceColor(changeColor),
                    fontSize = dpToSp(10.dp),
                    fontWeight = FontWeight.Bold,
                    lineHeight = dpToSp(14.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
    }
}

/**
 * Density.toSp divides by the font scale, so sizes given in dp keep their on-screen size whatever
 * the user's font-size setting. For example, at font scale 1.3, 13.dp becomes 10 sp, which renders
 * back at 13 dp.
 */
@Composable
private fun dpToSp(dp: Dp): TextUnit = with(LocalDensity.current) { dp.toSp() }

/**
 * Maps the change direction to a text color. ZERO and any other value share the neutral color that
 * the timestamp and error text also use.
 */
@Composable
private fun changePriceColor(changeColor: Finance.Price.ChangeColor): Color =
    when (changeColor) {
        Finance.Price.ChangeColor.POSITIVE -> colorResource(2131100545)
        Finance.Price.ChangeColor.NEGATIVE -> colorResource(2131100492)
        Finance.Price.ChangeColor.ZERO -> colorResource(2131100554)
        else -> colorResource(2131100554)
    }
