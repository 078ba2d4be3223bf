/*
 * Shows a list of station search results under a bold "駅" heading, and shows nothing when the list
 * is empty. Each station becomes a clickable entry drawn by the private item composable, which
 * passes the station's code and name back through onSelectStation. The public composable maps each
 * item's fields onto the item's positional string parameters. The item then stacks reading, name
 * and sub text, with a divider underneath.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.shared.data.trainscheduletimer.model.AssistStationState

@Composable
fun TrainScheduleTimerSearchResult(
    stationList: List<AssistStationState.AssistStationItem>,
    onSelectStation: (String, String) -> Unit
) {
    // Returning early emits no UI at all, so the heading does not appear and the caller's layout
    // gets no space from this composable.
    if (stationList.isEmpty()) {
        return
    }
    // The test tags give UI tests fixed handles for the whole block, the heading and the scrolling
    // list.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("stationList"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.Top)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp,
                    top = 17.dp,
                    end = 16.dp,
                    bottom = 16.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("label"),
                text = "駅",
                fontSize = 15.sp,
                lineHeight = 15.sp,
                style = TextStyle(fontWeight = FontWeight.Bold),
                color = AppTheme.colors.textPrimary,
            )
        }

        // The background colour is painted only behind the list, not behind the heading.
        // fillMaxHeight lets the list take the full height its parent allows.
        LazyColumn(
            modifier = Modifier
                .fillMaxHeight()
                .background(color = AppTheme.colors.background)
                .testTag("result"),
        ) {
            // Each station gets its own lazy item with no key, so items are tracked by position.
            // Reordering the list can cause remembered state to stay attached to the wrong row.
            stationList.forEach { searchResult ->
                item {
                    // These arguments are positional Strings in the order name, reading (none is
                    // served), sub text, code. They must match the item's parameter order.
                    TrainScheduleTimerSearchResultItem(searchResult.name, "", searchResult.subText, searchResult.code, onSelectStation)
                }
            }
        }
    }
}

/**
 * All four text parameters share the String type, so swapping two arguments at the call site still
 * compiles and only shows up on screen.
 */
@Composable
private fun TrainScheduleTimerSearchResultItem(
    suggest: String,
    yomi: String,
    address: String,
    code: String,
    onSelectStation: (String, String) -> Unit
) {
    Column(
        modifier = Modifier
            .clickable {
                // The callback receives the code first and the displayed name second, so
                // implementations of (String, String) must read it in that order.
                onSelectStation.invoke(code, suggest)
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .padding(start = 12.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The three texts stack in this order: small reading line, bold name, then small
                // sub text line.
                Text(
                    text = yomi,
                    fontSize = 11.sp,
                    lineHeight = 15.sp,
                    style = TextStyle(fontWeight = FontWeight.Normal),
                    color = AppTheme.colors.textPrimary
                )
                Text(
                    text = suggest,
                    fontSize = 16.sp,
                    lineHeight = 22.sp,
                    style = TextStyle(fontWeight = FontWeight.Bold),
                    color = AppTheme.colors.textPrimary
                )
                Text(
                    text = address,
                    fontSize = 11.sp,
                    lineHeight = 15.sp,
                    style = TextStyle(fontWeight = FontWeight.Normal),
                    color = AppTheme.colors.textPrimary
                )
            }
        }
        // The divider sits inside the clickable column, so a tap on the divider also selects this
        // station.
        Divider(
            color = AppTheme.colors.border,
            thickness = 1.dp
        )
    }
}
