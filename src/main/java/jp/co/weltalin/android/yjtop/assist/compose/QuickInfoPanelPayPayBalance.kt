/*
 * Renders a quick-info panel for a currency balance and point totals, and picks one of four bodies
 * from the item's state. QuickInfoPanelPayPayBalance wraps everything in QuickInfoPanelContainer
 * with a fixed header and branches on item.state. Default stacks the balance box, the point row,
 * the pending-point row and a caption. NotDisplay reuses the same balance and point rows with
 * "---" placeholders above a tappable link. Promotion shows a title, a remote image, body text and
 * link-styled text, and Empty falls back to the shared error panel. Every amount arrives as a
 * preformatted string, so nothing here formats numbers, and the boolean flags only add suffixes
 * such as "以上" or "+". onClick belongs to the container, while onLinkClick is wired only to the
 * pending-point row and the NotDisplay link.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import jp.co.weltalin.android.weather.feature.common.ui.isDarkMode
import jp.co.weltalin.android.yjtop.assist.QuickInfoItem
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTextStyles
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * The isDarkMode default is read from LocalContext at composition, so callers and previews can
 * pass an explicit value to force either image variant.
 */
@Composable
fun QuickInfoPanelPayPayBalance(
    item: QuickInfoItem.Point,
    modifier: Modifier,
    onClick: () -> Unit,
    onLinkClick: () -> Unit,
    isDarkMode: Boolean = isDarkMode(LocalContext.current),
) {
    // The header title is a fixed literal and does not depend on the item.
    QuickInfoPanelContainer(header = {
            QuickInfoPanelHeader(title = "PayPay残高")
        },
        content = {
         when (val item = item.state) {
            is QuickInfoItem.Point.State.Default -> {
                // Fields are renamed on the way in: isMaxPrice drives the "+" on the point row,
                // futureExpire becomes the pending amount, and expireTime becomes the caption
                // under the rows.
                QuickInfoPanelPayPayBalanceDefault(
                    balance = item.balance,
                    moreThan1000000yen = item.isMoreThanMillion,
                    point = item.point,
                    moreThan999999pt = item.isMaxPrice,
                    pendingPoint = item.futureExpire,
                    moreThan999999pendingPt = item.isMaxFuture,
                    updatedTime = item.expireTime,
                    onLinkClick = onLinkClick,
                )
            }
            is QuickInfoItem.Point.State.NotDisplay -> {
                QuickInfoPanelPayPayBalanceNotSetDisplay(
                    linkText = item.message,
                    onLinkClick = onLinkClick
                )
            }
            is QuickInfoItem.Point.State.Promotion -> {
                // The image URL is chosen here. With isDarkMode true, darkModeImageUrl is loaded;
                // otherwise imageUrl is loaded. No click callback reaches this body.
                QuickInfoPanelPayPayBalanceNoSetting(
                    mainText = item.title,
                    subText = item.content,
                    imageUrl = if (isDarkMode) item.darkModeImageUrl else item.imageUrl,
                    linkText = item.message
                )
            }
            QuickInfoItem.Point.State.Empty -> {
                // A panel without data shows the shared error panel instead of any amounts.
                QuickInfoPanelError()
            }
        }

        },
        modifier = modifier,
        onClick = onClick
    )
}

/**
 * FlowRow needs the ExperimentalLayoutApi opt-in. The rounded tertiary background with 1–2dp
 * padding makes the balance read as a separate box above the point rows.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuickInfoPanelPayPayBalanceCurrentBalance(balance: String, moreThan1000000yen: Boolean) {
    Column(
        modifier = Modifier
            .background(
                AppTheme.colors.backgroundTertiary,
                RoundedCornerShape(4.dp)
            )
            .padding(start = 2.dp, top = 1.dp, end = 2.dp, bottom = 1.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // SpaceBetween puts the label at the left edge and the amount at the right when both fit
        // on one line. When the width is too small, FlowRow wraps the amount onto a second line,
        // 2dp below.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.Top),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // PayPay icon drawable
                Image(
                    painter = painterResource(2131231887),
                    contentDescription = "PayPay Icon",
                    modifier = Modifier.width(20.dp).height(20.dp),
                )
                Text(
                    text = "残高",
                    color = AppTheme.colors.textSecondary,
                    style = AppTextStyles.label,
                )
            }
            // align(CenterVertically) centres the amount group against the icon-and-label group
            // when the two share a line. The 4dp start padding keeps them apart at the point where
            // wrapping begins.
            Row(
                modifier = Modifier
                    .padding(start = 4.dp)
                    .align(Alignment.CenterVertically),
                horizontalArrangement = Arrangement.spacedBy(1.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(1.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The "balanceText" tag lets UI tests find the amount. Setting lineHeight
                    // equal to the 15sp font size keeps the bold number from adding extra vertical
                    // space to the box.
                    Text(
                        text = balance,
                        modifier = Modifier.testTag("balanceText"),
                        style = TextStyle(
                            color = AppTheme.colors.textPrimary,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.End,
                            lineHeight = 15.sp,
                        ),
                    )
                    // The 2dp top padding moves the smaller unit label down relative to the
                    // centre-aligned amount.
                    Text(
                        text = "円",
                        modifier = Modifier.padding(top = 2.dp),
                        color = AppTheme.colors.textPrimary,
                        textAlign = TextAlign.End,
                        style = AppTextStyles.unitLabel,
                    )
                }
                // For example, balance "1,000,000" with the flag true renders 1,000,000円以上. With
                // the flag false, the row ends at 円.
                if(moreThan1000000yen) {
                    Text(
                        text = "以上",
                        modifier = Modifier.padding(top = 2.dp),
                        color = AppTheme.colors.textPrimary,
                        textAlign = TextAlign.End,
                        style = AppTextStyles.unitLabel,
                    )
                }
            }
        }
        // This text always appears under the amount, full width and right-aligned. It has no click
        // handler of its own.
        Text(
            text = "明細を見る",
            modifier = Modifier.fillMaxWidth(),
            color = AppTheme.colors.textTertiary,
            textAlign = TextAlign.End,
            style = AppTextStyles.body,
        )
    }
}

/**
 * Shows the point total on the same wrap-or-split layout as the balance box, but with no
 * background and 4dp between wrapped lines.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun QuickInfoPanelPayPayBalanceCurrentPoint(point: String, moreThan999999pt: Boolean) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
    ) {
        // height(IntrinsicSize.Min) sizes the row to its tallest child, the label. That lets the
        // bar's fillMaxHeight match the text height instead of stretching to the maximum height
        // allowed.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Vertical bar in front of the label
            Box(
                modifier = Modifier
                    .width(2.dp)
                    .fillMaxHeight()
                    .background(AppTheme.colors.primary)
            )
            Text(
                text = "PayPayポイント",
                color = AppTheme.colors.textSecondary,
                style = AppTextStyles.body,
            )
        }
        // The 12dp start padding keeps a gap between the label and the amount when both sit on one
        // line.
        Row(
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .padding(start = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = point,
                modifier = Modifier.testTag("pointText"),
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.End,
                style = AppTextStyles.body,
            )
            // For example, point "999,999" with the flag true renders 999,999+pt. With the flag
            // false, it renders 999,999pt.
            if(moreThan999999pt) {
                Text(
                    text = "+",
                    color = AppTheme.colors.textPrimary,
                    textAlign = TextAlign.End,
                    style = AppTextStyles.body,
                )
            }
            Text(
                text = "pt",
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.End,
                style = AppTextStyles.body,
            )
        }
    }
}

/**
 * Lays out the balance box, the point row and the pending-point row in that order, 2dp apart, with
 * the caption full width beneath them. onLinkClick is passed only to the pending-point row.
 */
@Composable
private fun QuickInfoPanelPayPayBalanceDefault(balance: String, moreThan1000000yen: Boolean, point: String, moreThan999999pt: Boolean, pendingPoint: String, moreThan999999pendingPt: Boolean, updatedTime: String, onLinkClick: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 2.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            QuickInfoPanelPayPayBalanceCurrentBalance(balance, moreThan1000000yen)
            QuickInfoPanelPayPayBalanceCurrentPoint(point, moreThan999999pt)
            QuickInfoPanelPayPayBalancePendingPoint(pendingPoint, moreThan999999pendingPt, onLinkClick)
        }
        Text(
            text = updatedTime,
            modifier = Modifier
                .fillMaxWidth()
                .testTag("updatedTimeText"),
            color = AppTheme.colors.textTertiary,
            style = AppTextStyles.caption,
        )
    }
}

/**
 * Used for the Promotion state: the title, a bounded remote image, centred body text and centred
 * text in the link colour.
 */
@Composable
private fun QuickInfoPanelPayPayBalanceNoSetting(mainText: String, subText: String, imageUrl: String, linkText: String) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = mainText,
            color = AppTheme.colors.textPrimary,
            style = AppTextStyles.label,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The image is capped at 160×46dp and keeps its own size below that. The placeholder
            // painter appears while loading and again if loading fails. The test tag is the URL
            // itself, so tests can look up the image by the URL they supplied.
            AsyncImage(
                model = imageUrl,
                contentDescription = "image description",
                modifier = Modifier
                    .widthIn(max = 160.dp)
                    .heightIn(max = 46.dp)
                    .testTag(imageUrl),
                placeholder = painterResource(AppTheme.placeholderImage),
                error = painterResource(AppTheme.placeholderImage),
            )
        }
        Column(
            modifier = Modifier.padding(top = 1.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = subText,
                modifier = Modifier.fillMaxWidth(),
                color = AppTheme.colors.textTertiary,
                textAlign = TextAlign.Center,
                style = AppTextStyles.body,
            )
            Text(
                text = linkText,
                modifier = Modifier.fillMaxWidth(),
                style = TextStyle(
                    color = AppTheme.colors.textLink,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                ),
            )
        }
    }
}

/**
 * Reuses the balance and point rows with "---" and false flags, so no "以上" or "+" suffix can
 * appear. The spacing is larger than in the default body because there is no pending row or
 * caption.
 */
@Composable
private fun QuickInfoPanelPayPayBalanceNotSetDisplay(linkText: String, onLinkClick: () -> Unit) {
    Column(
        modifier = Modifier.padding(horizontal = 4.dp),
        verticalArrangement = Arrangement.spacedBy(13.dp, Alignment.Top),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            modifier = Modifier.padding(vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            QuickInfoPanelPayPayBalanceCurrentBalance("---", false)
            QuickInfoPanelPayPayBalanceCurrentPoint("---", false)
        }
        // The whole full-width text is the tap target, and tapping it calls onLinkClick.
        Text(
            text = linkText,
            style = TextStyle(
                color = AppTheme.colors.textLink,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                lineHeight = 15.sp,
            ),
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    onLinkClick()
                },
        )
    }
}

/**
 * The whole row is tappable and calls onLinkClick. Because clickable comes before padding in the
 * chain, the 6dp start padding is inside the tap area.
 */
@Composable
private fun QuickInfoPanelPayPayBalancePendingPoint(pendingPoint: String, moreThan999999pendingPt: Boolean, onLinkClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .width(IntrinsicSize.Min)
            .clickable {
                onLinkClick()
            }
            .padding(start = 6.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the label whatever width remains after the amount group is measured. A
        // long label therefore wraps to at most two lines and then ends in an ellipsis instead of
        // pushing the amount out of view.
        Text(
            text = "ヤフーからの付与予定ポイント",
            modifier = Modifier.weight(1f),
            color = AppTheme.colors.textTertiary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = AppTextStyles.body,
        )
        Row(
            modifier = Modifier.padding(start = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The amount is limited to one line and ends in an ellipsis if it cannot fit in the
            // space it is given. The "pendingPointText" tag lets tests find it.
            Text(
                text = pendingPoint,
                modifier = Modifier.testTag("pendingPointText"),
                color = AppTheme.colors.textTertiary,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTextStyles.body,
            )
            // For example, pendingPoint "999,999" with the flag true renders 999,999+pt in the
            // tertiary colour.
            if(moreThan999999pendingPt) {
                Text(
                    text = "+",
                    color = AppTheme.colors.textTertiary,
                    textAlign = TextAlign.End,
                    style = AppTextStyles.body,
                )
            }
            Text(
                text = "pt",
                color = AppTheme.colors.textTertiary,
                textAlign = TextAlign.End,
                style = AppTextStyles.body,
            )
        }
    }
}
