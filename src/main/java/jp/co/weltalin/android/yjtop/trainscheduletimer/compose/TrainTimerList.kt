/*
 * Draws a scrollable list of rail lines, each with a bold header and one tappable row per
 * direction. TrainTimerList emits an 8dp top spacer, then one TrainTimerListItem per
 * LineDirections entry. Every row shares the same two caller-owned MutableState holders. A tap
 * writes the rail and direction name into them, then calls onSelect with the direction code. Rows
 * flagged isMyLine cannot be tapped, are greyed out and carry a registered label.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.data.trainscheduletimer.model.TimetableDirectionState

/**
 * The same two state holders go to every item, so the last enabled tap anywhere in the list
 * decides their values.
 */
@Composable
fun TrainTimerList(
    selectedRailGroup: MutableState<String>,
    selectedDirection: MutableState<String>,
    routeInfos: List<TimetableDirectionState.LineDirections>,
    onSelect: (String) -> Unit
) {
    LazyColumn(Modifier.testTag("trainTimerList")) {
        // The spacer is its own lazy item, so it scrolls away with the content; an empty
        // routeInfos shows only this spacer.
        item {
            Spacer(modifier = Modifier.height(8.dp))
        }
        // No key is given, so items are tracked by position in routeInfos rather than by line
        // identity.
        items(routeInfos) { route ->
            TrainTimerListItem(selectedRailGroup, selectedDirection, route.lineName, route.directions, onSelect)
        }
    }
}

@Composable
internal fun TrainTimerListItem(
    selectedRailGroup: MutableState<String>,
    selectedDirection: MutableState<String>,
    railName: String,
    railGroups: List<TimetableDirectionState.LineDirections.Direction>,
    onSelect: (String) -> Unit
) {
    // spacedBy puts an 8dp gap between the header and the first direction and between directions;
    // an empty railGroups leaves only the header.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = AppTheme.colors.backgroundTertiary)
                .padding(start = 12.dp, top = 7.dp, end = 12.dp, bottom = 7.dp)
                .testTag("rail"),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.Start),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = railName,
                style = TextStyle(
                    color = AppTheme.colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 20.sp,
                ),
            )
        }

        // index is used only in the registered label's test tag, so tags restart at 0 for each
        // rail and repeat across rails.
        railGroups.forEachIndexed { index, group ->

            val enabled = !group.isMyLine

            // When enabled is false the clickable ignores taps, so a registered direction never
            // changes either state or calls onSelect.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = enabled) {
                        // Both selection states are written before onSelect runs, so anything
                        // onSelect reads from them already holds the tapped rail and direction.
                        // selectedDirection gets the direction's name, while onSelect gets
                        // its code.
                        selectedRailGroup.value = railName
                        selectedDirection.value = group.trainName
                        onSelect(group.direction)
                    }.testTag("direction"),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                ) {
                    // weight(1f) takes the width left after the optional label, pushing that label
                    // to the row's end.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = "${group.trainName}方面",
                        style = TextStyle(
                            // Already registered directions are shown in the disabled color
                            color = if (group.isMyLine) AppTheme.colors.textDisabled else AppTheme.colors.textPrimary,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            lineHeight = 22.sp,
                        ),
                    )

                    if (group.isMyLine)
                        Text(
                            modifier = Modifier.testTag("registeredLabel$index"),
                            text = "登録済み",
                            style = TextStyle(
                                color = AppTheme.colors.textDisabled,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                lineHeight = 22.sp,
                            )
                        )
                }
                // The divider sits inside the clickable column, so its line is part of the tap
                // area and follows every direction, including the last.
                Divider(thickness = 1.dp, color = AppTheme.colors.border)
            }
        }
    }
}
