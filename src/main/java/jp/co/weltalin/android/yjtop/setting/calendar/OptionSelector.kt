/*
 * Shows two lists of radio rows, one for the summary on the day of the events and one for the day
 * before, and each list holds every calendar summary option. Each list keeps its own selection in
 * composition state, seeded from the options passed in. A tap updates that state and then calls
 * the matching callback, so the tick moves at once while the caller stores the choice.
 */
package jp.co.weltalin.android.yjtop.setting.calendar

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.CalendarSummaryNotificationOption

/**
 * The hours of the calendar summaries: one choice for the summary on the day of the events, one for
 * the day before; each choice is handed on as it is made.
 */
@Composable
fun OptionSelector(
    onTheDayOption: CalendarSummaryNotificationOption,
    beforeTheDayOption: CalendarSummaryNotificationOption,
    onOnTheDayChanged: (CalendarSummaryNotificationOption) -> Unit,
    onBeforeTheDayChanged: (CalendarSummaryNotificationOption) -> Unit,
) {
    // remember seeds this only on first composition, so a different onTheDayOption passed in later
    // does not replace it, and the group's tick follows this state alone.
    var onTheDay by remember { mutableStateOf(onTheDayOption) }
    var beforeTheDay by remember { mutableStateOf(beforeTheDayOption) }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        OptionGroup(stringResource(R.string.calendar_summary_on_the_day), onTheDay) {
            // The local state is set before the callback, so the group recomposes with the new
            // tick whatever the callback does with the choice.
            onTheDay = it
            onOnTheDayChanged(it)
        }
        OptionGroup(stringResource(R.string.calendar_summary_before_the_day), beforeTheDay) {
            beforeTheDay = it
            onBeforeTheDayChanged(it)
        }
    }
}

@Composable
private fun OptionGroup(
    title: String,
    selected: CalendarSummaryNotificationOption,
    onSelected: (CalendarSummaryNotificationOption) -> Unit,
) {
    Text(title, Modifier.padding(16.dp), fontSize = 14.sp)
    // entries lists every option in declaration order, NO_NOTIFICATION included, so both groups
    // show the same rows.
    CalendarSummaryNotificationOption.entries.forEach { option ->
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            // onClick is null, so the button takes no taps of its own and only the label's
            // selectable modifier reacts.
            RadioButton(selected = option == selected, onClick = null)
            Text(
                optionLabel(title, option),
                Modifier.weight(1f).padding(12.dp).selectable(option == selected) { onSelected(option) },
                fontSize = 16.sp
            )
        }
    }
}

/** "None", else the hour; labelled with its group so that each row of the two groups reads apart. */
@Composable
private fun optionLabel(group: String, option: CalendarSummaryNotificationOption): String =
    if (option == CalendarSummaryNotificationOption.NO_NOTIFICATION) {
        stringResource(R.string.calendar_summary_none, group)
    } else {
        stringResource(R.string.calendar_summary_hour, group, option.time)
    }
