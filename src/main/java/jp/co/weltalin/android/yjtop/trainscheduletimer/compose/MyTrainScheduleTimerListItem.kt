/*
 * Renders one row of a list of saved timetable timers. The row can be removed with a swipe, and
 * station rows also have an add button. The public composable wraps the row in a swipe container
 * that accepts only an end-to-start swipe and reports the item's index through onDismissed. The
 * private overload with the same name picks a station or bus-stop layout from the item's subtype
 * and draws a divider under it. Station rows dim their text, line-color bar and filter badge, and
 * lose the add click, when adding is not allowed; bus-stop rows are always drawn in the disabled
 * color and have no add control.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.SwipeToDismiss
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.data.trainscheduletimer.model.MyTrainScheduleTimerItem as TimeTableInfo

/**
 * Public entry point. onAdd receives the station item when its add icon is tapped, and onDismissed
 * receives timeTableInfo.index once an end-to-start swipe is confirmed. Removing the item from the
 * list data is left to whoever handles onDismissed.
 */
@Suppress("DEPRECATION")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyTrainScheduleTimerListItem(
    addEnabled: Boolean,
    timeTableInfo: TimeTableInfo,
    onAdd: (TimeTableInfo.StationTimerItem) -> Unit,
    onDismissed: (Long) -> Unit
) {
    // Only EndToStart reports the id and returns true. Every other target returns false, so
    // the row springs back and stays in the list.
    val dismissState = rememberSwipeToDismissBoxState(confirmValueChange = { dismissValue ->
        when (dismissValue) {
            SwipeToDismissBoxValue.EndToStart -> {
                onDismissed(timeTableInfo.index)
                true
            }

            else -> false
        }
    })

    // directions allows dragging only from end to start, which matches the one value
    // confirmValueChange accepts. The empty background draws nothing behind the row while it
    // slides. dismissContent calls the private three-argument overload, chosen by argument count,
    // so this is not a recursive call.
    SwipeToDismiss(
        state = dismissState,
        directions = setOf(SwipeToDismissBoxValue.EndToStart),
        background = { },
        dismissContent = {
            MyTrainScheduleTimerListItem(
                addEnabled,
                timeTableInfo,
                onAdd
            )
        }
    )
}

/**
 * Paints the theme background across the full width, so the row has a solid fill while it moves
 * over the empty swipe background.
 */
@Composable
private fun MyTrainScheduleTimerListItem(
    addEnabled: Boolean,
    timeTableInfo: TimeTableInfo,
    onAdd: (TimeTableInfo.StationTimerItem) -> Unit
) {
    // spacedBy puts 4dp between the item layout and the divider under it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start
    ) {
        // An item that is neither subtype draws nothing but the divider.
        when (timeTableInfo) {
            is TimeTableInfo.StationTimerItem -> {
                // Stations that are already added cannot be added again
                val isAddEnabled = addEnabled && !timeTableInfo.canEdit
                // isTimetableMessageEmpty is passed as isStationFilter, so the filter badge
                // appears exactly when that flag is true. For example, addEnabled true with
                // canEdit true gives isAddEnabled false, and the whole row is drawn dimmed with no
                // add click.
                StationItem(
                    isAddEnabled,
                    timeTableInfo,
                    timeTableInfo.name,
                    timeTableInfo.lineColor,
                    timeTableInfo.lineName,
                    timeTableInfo.direction.toString(),
                    timeTableInfo.isTimetableMessageEmpty,
                    onAdd
                )
            }

            is TimeTableInfo.NonStationTimerItem -> {
                // name, message and subText fill the from, to and company slots; for example, name
                // A and message B show as A→B.
                BusstopItem(
                    timeTableInfo.name,
                    timeTableInfo.message,
                    timeTableInfo.subText,
                    timeTableInfo.isTimetableMessageEmpty
                )
            }

            else -> {}
        }
        // Drawn after either layout, so every row, even an empty one, ends with a 1dp border line.
        Divider(
            thickness = 1.dp,
            color = AppTheme.colors.border
        )
    }
}

/**
 * Lays out the add icon, a text column and an optional filter badge in one row. The single
 * addEnabled flag controls both the add click and every color in the row.
 */
@Composable
private fun StationItem(
    addEnabled: Boolean,
    timeTableInfo: TimeTableInfo.StationTimerItem,
    fromName: String,
    railColor: String,
    rail: String,
    directionName: String,
    isStationFilter: Boolean,
    onAdd: (TimeTableInfo.StationTimerItem) -> Unit
) {
    Row(
        modifier = Modifier
            .testTag("stationItem")
            .fillMaxWidth()
            .padding(
                start = 12.dp,
                top = 4.dp,
                end = 8.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = R.drawable.quantum_ic_add_gm2_24),
            contentDescription = "add icon",
            modifier = Modifier
                .size(24.dp)
                .testTag("addIcon")
                .let {
                    // When adding is disabled, the modifier is returned unchanged, so the icon has
                    // no click handler or ripple at all, not just a grey tint.
                    if (addEnabled) {
                        it.clickable {
                            onAdd(timeTableInfo)
                        }
                    } else {
                        it
                    }
                },
            tint = if (addEnabled) {
                AppTheme.colors.textPrimary
            } else {
                AppTheme.colors.textDisabled
            }
        )
        // weight(1f) gives the text column all the width left over after the icon and badge, which
        // keeps the badge at the end edge.
        Column(
            modifier = Modifier
                .weight(1f),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = fromName,
                style = TextStyle(
                    color = if (addEnabled) {
                        AppTheme.colors.textPrimary
                    } else {
                        AppTheme.colors.textDisabled
                    },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp
                )
            )
            // Sizing the height to IntrinsicSize.Min gives the row its children's minimum
            // intrinsic height, so the bar's fillMaxHeight spans the text height instead of
            // growing unbounded.
            Row(
                modifier = Modifier
                    .height(IntrinsicSize.Min)
                    .padding(
                        top = 2.dp,
                        bottom = 2.dp
                    ),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The rail color is given as nine digits, three for each of red, green and blue
                var rr = railColor.padStart(9, '0')
                // Example: "255128" pads to "000255128", giving r=0, g=255, b=128. A string longer
                // than nine characters keeps only its first nine.
                var r = rr.substring(0, 3).toInt()
                var g = rr.substring(3, 6).toInt()
                var b = rr.substring(6, 9).toInt()
                // A 2dp-wide bar in the line color. The padding comes before background, so the
                // color is inset 2dp at the top and bottom. When adding is disabled, the parsed
                // color is still computed but the disabled color is shown instead.
                Box(
                    modifier = Modifier
                        .width(2.dp)
                        .fillMaxHeight()
                        .padding(vertical = 2.dp)
                        .background(
                            color = if (addEnabled) {
                                Color(r, g, b)
                            } else {
                                AppTheme.colors.textDisabled
                            }
                        )
                )
                // Shows the line name, a space, then the direction name with a fixed suffix.
                Text(
                    text = "$rail ${directionName}方面",
                    style = TextStyle(
                        color = if (addEnabled) {
                            AppTheme.colors.textPrimary
                        } else {
                            AppTheme.colors.textDisabled
                        },
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 15.sp
                    )
                )
            }
        }

        // The badge is shown only when isStationFilter is true and sits 4dp lower than the row's
        // centered content.
        if (isStationFilter) {
            Row(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .testTag("filter"),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(
                        id = R.drawable.quantum_ic_radar_gm2_24
                    ),
                    contentDescription = "filter icon",
                    modifier = Modifier.size(16.dp),
                    tint = if (addEnabled) {
                        AppTheme.colors.textSecondary
                    } else {
                        AppTheme.colors.textDisabled
                    }
                )
                Text(
                    text = "絞り込み",
                    style = TextStyle(
                        color = if (addEnabled) {
                            AppTheme.colors.textSecondary
                        } else {
                            AppTheme.colors.textDisabled
                        },
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 14.sp
                    )
                )
            }
        }
    }
}

/**
 * Takes no addEnabled flag and has no add icon. Every text and the badge use the disabled color,
 * so a bus-stop row always looks like a station row with adding turned off.
 */
@Composable
private fun BusstopItem(
    fromName: String,
    toName: String,
    company: String,
    isBusFilter: Boolean
) {
    Row(
        modifier = Modifier
            .testTag("busstopItem")
            .fillMaxWidth()
            .padding(
                start = 12.dp,
                top = 4.dp,
                end = 8.dp
            ),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier
                .weight(1f),
            horizontalAlignment = Alignment.Start
        ) {
            // The two names are joined by an arrow with no spaces around it.
            Text(
                text = "$fromName→$toName",
                style = TextStyle(
                    color = AppTheme.colors.textDisabled,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp
                )
            )

            Text(
                text = company,
                style = TextStyle(
                    color = AppTheme.colors.textDisabled,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 15.sp
                )
            )
        }

        // The same badge as in the station row, including the shared "filter" test tag, but always
        // tinted with the disabled color.
        if (isBusFilter) {
            Row(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .testTag("filter"),
                horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    painter = painterResource(
                        id = R.drawable.quantum_ic_radar_gm2_24
                    ),
                    contentDescription = "filter icon",
                    modifier = Modifier.size(16.dp),
                    tint = AppTheme.colors.textDisabled
                )
                Text(
                    text = "絞り込み",
                    style = TextStyle(
                        color = AppTheme.colors.textDisabled,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Normal,
                        lineHeight = 14.sp
                    )
                )
            }
        }
    }
}
