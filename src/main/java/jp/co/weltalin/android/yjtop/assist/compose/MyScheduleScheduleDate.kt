/*
 * Draws a date header for a schedule list, using a date string and two click callbacks from the
 * caller. A FlowRow puts the date at the start and, only when isFirstItem is true, a button group
 * at the end; if the line is too narrow, the group wraps below the date. dateTopPadding gives the
 * first header more space above it than the later headers. The two buttons hold no state and only
 * call onAddScheduleClick or onCalendarClick.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MyScheduleScheduleDate(
    modifier: Modifier = Modifier,
    date: String,
    isFirstItem: Boolean,
    onAddScheduleClick: () -> Unit,
    onCalendarClick: () -> Unit,
) {
    // SpaceBetween pushes the date and the button group to opposite edges of one line. When they
    // wrap, spacedBy puts 4dp between the lines.
    FlowRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = 12.dp,
                top = dateTopPadding(isFirstItem),
                end = 12.dp,
                bottom = 10.dp
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalArrangement = Arrangement.spacedBy(
            4.dp,
            Alignment.CenterVertically
        )
    ) {
        // Centres the date against the taller 32dp buttons when both share a line.
        Text(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = date,
            color = AppTheme.colors.textSecondary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start
        )
        // The add-schedule and calendar buttons are shown only on the first item
        if (isFirstItem) {
            // The group spaces its children 8dp apart and aligns them to the End, so the buttons
            // stay on the right even when the group is wider than they are.
            Row(
                modifier = Modifier.testTag("toCalendarModule"),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The clip comes before clickable, so the ripple keeps the 4dp rounded corners.
                // heightIn sets a minimum of 32dp, so the button can grow if its label wraps.
                // weight with fill = false sizes the calendar Box first. This button then takes at
                // most the width that is left over, which keeps the calendar box on screen.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable { onAddScheduleClick() }
                        .background(
                            color = AppTheme.colors.backgroundTertiary,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .border(
                            width = 1.dp,
                            color = AppTheme.colors.border,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .heightIn(min = 32.dp)
                        .padding(start = 8.dp, end = 10.dp)
                        .weight(
                            weight = 1f,
                            fill = false
                        )
                        .testTag("addSchedule"),
                    horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The 1dp padding sits outside the 14dp size, so the icon takes 16dp in total.
                    // The tint matches the colour of the label.
                    Image(
                        modifier = Modifier
                            .padding(1.dp)
                            .size(14.dp),
                        painter = painterResource(
                            id = 2131231156
                        ),
                        contentDescription = "add",
                        colorFilter = ColorFilter.tint(
                            AppTheme.colors.textPrimary
                        )
                    )
                    // With lineHeight set to 14sp, one line of label fits inside the 32dp minimum
                    // height. A longer label can wrap and make the button taller.
                    Text(
                        text = "新規予定を登録",
                        color = AppTheme.colors.textPrimary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }

                // The fixed 32dp height matches the add button's minimum height, so both buttons
                // line up when the label is on one line.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable {
                            onCalendarClick()
                        }
                        .border(
                            width = 1.dp,
                            color = AppTheme.colors.border,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .height(32.dp)
                        .background(
                            color = AppTheme.colors.backgroundTertiary,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(
                            start = 8.dp,
                            end = 8.dp
                        )
                        .testTag("calendarIcon"),
                    contentAlignment = Alignment.Center
                ) {
                    // The 15dp icon plus 1dp padding on each side takes 17dp, centred in the Box.
                    Image(
                        modifier = Modifier
                            .padding(1.dp)
                            .size(15.dp),
                        painter = painterResource(
                            id = R.drawable.ic_sounanavi_calendar
                        ),
                        contentDescription = "calendar",
                        colorFilter = ColorFilter.tint(
                            AppTheme.colors.textPrimary
                        )
                    )
                }
            }
        }
    }
}

/**
 * Returns 12dp for the first header and 10dp for every other header. The bottom padding stays at
 * 10dp in both cases.
 */
fun dateTopPadding(
    isFirstItem: Boolean
): Dp {
    return if (isFirstItem) {
        12.dp
    } else {
        10.dp
    }
}
