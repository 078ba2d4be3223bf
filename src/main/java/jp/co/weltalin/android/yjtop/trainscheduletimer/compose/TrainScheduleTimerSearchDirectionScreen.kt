/*
 * Shows the screen for registering a new direction from the view model's state: a header, a
 * selectable list of line directions or an error message, and a dialog driven by the state's
 * dialog state. Picking a direction asks the view model to register it for its station code. On
 * success the screen waits two seconds, resets the dialog state and navigates to the registered
 * timers. Events from the view model go to the assist logger.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import jp.co.weltalin.android.yjtop.assist.LocalAssistLogger
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trainscheduletimer.TrainScheduleTimerSearchDirectionViewModel
import jp.co.weltalin.android.yjtop.trainscheduletimer.settingQuickInfo
import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState
import kotlinx.coroutines.delay

@Composable
fun TrainScheduleTimerSearchDirectionScreen(
    viewModel: TrainScheduleTimerSearchDirectionViewModel,
    navigateToMyTrainScheduleTimer: () -> Unit,
    navigateToBack: () -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, so state changes in the background
    // are picked up on return.
    val state = viewModel.state.collectAsStateWithLifecycle().value
    // The null initial value means no log entry is made until the view model emits an event.
    val settingQuickInfoEvent by viewModel.events.collectAsStateWithLifecycle(initialValue = null)

    // These are passed to TrainTimerList as mutable state and read back only for the success text.
    // They are kept across recompositions with remember, so they are not saved across activity
    // recreation.
    val selectedStation = remember { mutableStateOf("") }
    val selectedDirection = remember { mutableStateOf("") }

    // Show the success dialog briefly, then move on to the registered timers
    if (state.dialogState == TrainScheduleTimerDialogState.SUCCESS) {
        // The Unit key starts the effect once per entry into the SUCCESS branch. If the dialog
        // state changes within the 2000 ms, the effect is cancelled and no navigation happens.
        LaunchedEffect(Unit) {
            delay(2000)
            viewModel.resetDialogState()
            navigateToMyTrainScheduleTimer()
        }
    }

    Column(
        modifier = Modifier.background(color = AppTheme.colors.background)
    ) {
        TrainScheduleTimerHeader("方面の新規登録") { navigateToBack.invoke() }
        val lineDirections = state.lineDirections
        // Only null shows the error. An empty list still goes to TrainTimerList.
        if (lineDirections != null) {
            TrainTimerList(
                selectedRailGroup = selectedStation,
                selectedDirection = selectedDirection,
                routeInfos = lineDirections,
                onSelect = { directionCode ->
                    viewModel.registerTrainSchedule(viewModel.stationCode, directionCode)
                },
            )
        } else {
            TrainScheduleTimerErrorMessage("方面のデータが取得できませんでした。\nしばらく経ってから再度お試しください。")
        }
    }

    TrainScheduleTimerDialog(
        successText = "${viewModel.stationName}駅 ${selectedStation.value}（${selectedDirection.value}方面）を登録しました",
        onCloseClick = { viewModel.resetDialogState() },
        onLoginClick = { },
        dialogState = state.dialogState
    )

    val assistLogger = LocalAssistLogger.current
    // The effect is keyed on the event, so it relaunches only when a new, unequal event arrives.
    // An equal repeat is not logged twice.
    LaunchedEffect(settingQuickInfoEvent) {
        settingQuickInfoEvent?.also { event ->
            assistLogger.log { settingQuickInfo(event.section, event.link, event.position, event.params) }
        }
    }
}

/** A section's message in place of data that could not be had. */
@Composable
fun TrainScheduleTimerErrorMessage(message: String) {
    // The text fills the width, with 16 dp padding, centred in the secondary text colour.
    Text(
        text = message,
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        color = AppTheme.colors.textSecondary,
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
    )
}
