/*
 * Renders one schedule entry as a single clickable row. The left side is a fixed 64dp column with
 * a calendar icon, the start time and an optional down arrow. The right side holds an optional
 * divider, the title (optionally after a remotely loaded stamp) and an optional line with the time
 * and location. All text and the stamp URL come in as parameters. The boolean flags only decide
 * which pieces are composed, so the caller owns every visibility decision. Each optional piece has
 * a test tag, so UI tests can check which parts appear.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

/**
 * stampURL, time and location are read only when their matching flags are true, so callers may
 * pass any string when a flag is false. The title colour is the only thing that depends on
 * isVisited.
 */
@Composable
fun MyScheduleScheduleItem(
    modifier: Modifier = Modifier,
    title: String,
    location: String,
    time: String,
    startTime: String,
    stampURL: String,
    shouldShowStamp: Boolean,
    shouldShowArrow: Boolean,
    shouldShowDivider: Boolean,
    shouldShowTime: Boolean,
    shouldShowLocation: Boolean,
    isVisited: Boolean,
    onClick: () -> Unit
) {

    // Used while the stamp is loading and when it cannot be loaded
    val gradationIconRes = AppTheme.placeholderImage
    // This painter is resolved once and shared by the stamp's placeholder and error slots. It is
    // resolved even when shouldShowStamp is false.
    val painter = painterResource(id = gradationIconRes)

    // The caller's modifier comes first, so it wraps everything here. Because padding sits before
    // clickable, the 1dp top and bottom insets lie outside the tappable area. A tap anywhere
    // inside calls onClick.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                top = 1.dp,
                bottom = 1.dp,
            )
            .clickable(
                onClick = { onClick() }
            )
            .testTag("scheduleItem"),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 64dp box keeps the left column the same size on every row, whatever is shown.
        // With the arrow, the content is about 18dp (icon plus padding) + 16dp (text) + 16dp
        // (arrow plus padding) = 50dp, centred vertically. Without the arrow, about 34dp is
        // centred.
        Column(
            modifier = Modifier.size(64.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            Image(
                modifier =
                    Modifier.padding(1.dp).height(16.dp).testTag("calendarIcon"),
                painter = painterResource(id = R.drawable.assist_ic_hitobar_calendar),
                contentDescription = "calenderIconGray",
                colorFilter = ColorFilter.tint(color = AppTheme.colors.primary),
            )

            Text(
                modifier = Modifier
                    .padding(top = 1.dp, bottom = 1.dp),
                text = startTime,
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    lineHeight = 14.sp,
                    textAlign = TextAlign.Center,
                ),
            )

            // When shouldShowArrow is false, the icon and start time are simply re-centred in the
            // same 64dp box. The row height does not change.
            if (shouldShowArrow) {
                Image(
                    modifier =
                        Modifier
                            .padding(1.dp)
                            .height(14.dp)
                            .testTag("arrowDown"),
                    painter = painterResource(id = R.drawable.gbl_ic_select_bottom),
                    contentDescription = "continuationArrow",
                    colorFilter = ColorFilter.tint(color = AppTheme.colors.primary),
                )
            }
        }

        // fillMaxWidth takes only the width left after the 64dp column and the 12dp Row spacing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.Start
        ) {
            // The divider lives inside the right column, so it spans only the text side and never
            // runs under the left column.
            if (shouldShowDivider) {
                AssistDivider(
                    modifier = Modifier.testTag("divider"),
                )
            }

            Column(
                modifier = Modifier
                    .padding(
                        end = 12.dp
                    ),
                verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start
            ) {
                // The stamp and title sit 4dp apart. This Row does not fill the width, so a long
                // title wraps inside the space the parent column leaves after its 12dp end
                // padding.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (shouldShowStamp) {
                        // The stamp has only a fixed 16dp height, so its width follows the loaded
                        // image's aspect ratio, or the placeholder's.
                        AsyncImage(
                            model = stampURL,
                            contentDescription = "stamp",
                            modifier = Modifier
                                .height(16.dp)
                                .testTag("stamp"),
                            placeholder = painter,
                            error = painter,
                        )
                    }

                    // getByIsVisited yields a colour resource id, which colorResource then turns
                    // into a Color. The title wraps to at most two lines and ellipsizes after
                    // that.
                    Text(
                        text = title,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = TextStyle(
                            fontSize = 16.sp,
                            fontWeight = FontWeight(700),
                            lineHeight = 22.sp,
                            color = colorResource(id = AppTheme.textColors.getByIsVisited(isVisited = isVisited))
                        )
                    )
                }

                // If both flags are false, the whole row is left out. That also removes the 6dp
                // spacedBy gap it would add under the title.
                if (shouldShowTime || shouldShowLocation) {
                    Row(
                        modifier = Modifier.testTag("time and location"),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (shouldShowTime) {
                            Text(
                                modifier = Modifier.testTag("time"),
                                text = time,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = TextStyle(
                                    color = AppTheme.colors.textPrimary,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight(400),
                                ),
                            )

                            // The 8dp gap is composed only with the time. A location shown alone
                            // starts flush left, while a time shown alone is followed by 8dp of
                            // empty space.
                            Spacer(modifier = Modifier.size(8.dp))
                        }

                        if (shouldShowLocation) {
                            // The map icon is tinted with the theme's primary colour, the same as
                            // the calendar and arrow icons.
                            Image(
                                modifier = Modifier
                                    .padding(1.dp)
                                    .height(16.dp)
                                    .testTag("locationIcon"),
                                painter = painterResource(id = R.drawable.ic_xs_map),
                                contentDescription = "LocationIcon",
                                colorFilter = ColorFilter.tint(color = AppTheme.colors.primary),
                            )

                            // The location ellipsizes on one line. Its lineHeight equals its 12sp
                            // font size, while the time text keeps the default line height.
                            Text(
                                modifier = Modifier.testTag("location"),
                                text = location,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = TextStyle(
                                    color = AppTheme.colors.textPrimary,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight(400),
                                    lineHeight = 12.sp,
                                ),
                            )
                        }
                    }
                }
            }
        }
    }
}
