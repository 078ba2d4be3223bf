/*
 * Draws one tappable event row: an optional divider on top, a 72dp thumbnail loaded from a URL,
 * and a text column with a subtext line, the title, an optional address line, the date and an
 * optional label image. The composable holds no state of its own, so everything shown comes from
 * its parameters. Taps go to onClick. onView is passed to performOnVisibility as its viewInAction
 * callback. The title colour follows isVisited, so the caller decides how visited items look.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import jp.co.weltalin.android.yjtop.common.ui.performOnVisibility

/**
 * The divider, the address line and the label each appear only when the caller asks for them,
 * through shouldShowDivider, a non-null address and shouldShowLabel.
 */
@Composable
fun MyScheduleEventItem(
    id: String,
    modifier: Modifier = Modifier,
    thumbnailURL: String,
    subText: String,
    title: String,
    address: String?,
    date: String,
    shouldShowDivider: Boolean,
    shouldShowLabel: Boolean,
    isVisited: Boolean,
    onClick: () -> Unit,
    onView: () -> Unit,
) {
    // The painter is resolved once per composition and reused for both the loading and the failed
    // state of the thumbnail.
    val eventItemErrorPlaceholderRes = painterResource(AppTheme.placeholderImage)

    // clickable comes before padding, so the tap area spans the full width, including the 12dp
    // side insets. The padding wraps all children, so the divider is inset too. The visibility key
    // is id.hashCode(), so items with equal ids pass the same key.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(
                start = 12.dp,
                end = 12.dp,
            )
            .performOnVisibility(
                key = id.hashCode(),
                lifecycleOwner = LocalLifecycleOwner.current,
                viewInAction = {
                    onView()
                },
            )
            .testTag("eventItem")
    ) {

        // The divider sits above the content row and inside the side padding, so it does not reach
        // the screen edges.
        if (shouldShowDivider) {
            AssistDivider(
                modifier = Modifier.testTag("eventDivider")
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Clipping is applied after sizing, so the 2dp rounded corners cut the 72dp box. The
            // same painter shows while loading and when the URL fails.
            AsyncImage(
                model = thumbnailURL,
                contentDescription = "AssistThumbnail",
                modifier = Modifier
                    .size(72.dp)
                    .clip(
                        RoundedCornerShape(2.dp)
                    ),
                placeholder = eventItemErrorPlaceholderRes,
                error = eventItemErrorPlaceholderRes
            )

            // The 8dp spacing separates the subtext and title group from the address and date
            // group.
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The subtext is kept to one line and cut with an ellipsis.
                    Text(
                        text = subText,
                        style = TextStyle(
                            color = AppTheme.colors.textSecondary,
                            fontSize = 11.sp,
                            lineHeight = 15.sp,
                            fontWeight = FontWeight(400)
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The colour resource comes from getByIsVisited using the isVisited flag. The
                    // title may wrap to two lines before it is ellipsized.
                    Text(
                        text = title,
                        style = TextStyle(
                            color = colorResource(AppTheme.textColors.getByIsVisited(isVisited = isVisited)),
                            fontSize = 16.sp,
                            lineHeight = 22.sp,
                            fontWeight = FontWeight(700)
                        ),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null address drops the whole row, icon included. An empty string still
                    // draws the icon beside empty text.
                    address?.let {

                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.Start)
                        ) {
                            // Top alignment keeps the 14dp tinted icon beside the first line when
                            // the address wraps to two lines.
                            Image(
                                painter = painterResource(2131231238),
                                contentDescription = "AddressMapIcon",
                                modifier = Modifier
                                    .padding(1.dp)
                                    .size(14.dp),
                                colorFilter = ColorFilter.tint(AppTheme.colors.textSecondary)
                            )
                            Text(
                                text = address,
                                style = TextStyle(
                                    color = AppTheme.colors.textSecondary,
                                    fontSize = 11.sp,
                                    lineHeight = 15.sp,
                                    fontWeight = FontWeight.Normal
                                ),
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start)
                    ) {

                        // Because of weight(1f, fill = false), the date is measured after the
                        // label and gets at most the remaining width, but it is not stretched to
                        // fill it. So the label sits right after the date text, and a long date
                        // wraps or ellipsizes instead of pushing the label out of the row.
                        Text(
                            modifier = Modifier.weight(1f, fill = false),
                            text = date,
                            style = TextStyle(
                                color = AppTheme.colors.textSecondary,
                                fontSize = 11.sp,
                                lineHeight = 15.sp,
                                fontWeight = FontWeight(400)
                            ),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Only the label's height is fixed at 11dp, so its width follows the
                        // image's own proportions.
                        if (shouldShowLabel) {
                            Image(
                                painter = painterResource(2131231611),
                                contentDescription = "AssistNewLabel",
                                modifier = Modifier
                                    .height(11.dp)
                                    .testTag("newLabel")
                            )
                        }
                    }
                }
            }
        }
    }
}
