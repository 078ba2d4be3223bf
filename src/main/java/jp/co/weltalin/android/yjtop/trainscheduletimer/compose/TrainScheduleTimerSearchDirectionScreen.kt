package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trainscheduletimer.LocalAssistLogger
import jp.co.weltalin.android.yjtop.trainscheduletimer.TrainScheduleTimerSearchDirectionViewModel
import jp.co.weltalin.shared.data.trainscheduletimer.MyTrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.TrainScheduleRepository
import jp.co.weltalin.shared.data.trainscheduletimer.model.TrainScheduleTimerDialogState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import logging.settingQuickInfo
import state.AssistStationState
import state.MyTrainScheduleTimerState
import state.TimetableDirectionState
import transit.TransitRegistration

@Composable
fun TrainScheduleTimerSearchDirectionScreen(
    viewModel: TrainScheduleTimerSearchDirectionViewModel,
    navigateToMyTrainScheduleTimer: () -> Unit,
    navigateToBack: () -> Unit,
) {
    val state = viewModel.state.collectAsStateWithLifecycle().value
    val settingQuickInfoEvent by viewModel.events.collectAsStateWithLifecycle(initialValue = null)

    // These start empty and are filled by TrainTimerList. The dialog message reads them, so before
    // any selection its station and direction parts are blank.
    val selectedStation = remember { mutableStateOf("") }
    val selectedDirection = remember { mutableStateOf("") }

    // Show the success dialog briefly, then move on to the registered timers
    if (state.dialogState == TrainScheduleTimerDialogState.SUCCESS) {
        // Because this effect sits inside the SUCCESS check, it leaves composition and is
        // cancelled if dialogState changes within the 2000 ms, for example when the dialog is
        // confirmed, so no navigation happens then. A later SUCCESS starts a fresh timer.
        LaunchedEffect(Unit) {
            delay(2000)
            viewModel.resetDialogState()
            navigateToMyTrainScheduleTimer()
        }
    }

    Column(
        modifier = Modifier.background(color = AppTheme.tokens.background)
    ) {
        TrainScheduleTimerHeader("方面の新規登録") { navigateToBack.invoke() }
        val lineDirections = state.lineDirections
        // Only null shows the error message. An empty list still goes to TrainTimerList and
        // renders no rows.
        if (lineDirections != null) {
            TrainTimerList(
                selectedStation = selectedStation,
                selectedDirection = selectedDirection,
                directions = lineDirections,
                onSelectedDirection = { directionCode ->
                    viewModel.registerDirection(viewModel.stationCode, directionCode)
                },
            )
        } else {
            TrainScheduleTimerErrorMessage("方面のデータが取得できませんでした。\nしばらく経ってから再度お試しください。")
        }
    }

    // Dismissing is a no-op here and leaves dialogState as it is. Only confirming resets it.
    TrainScheduleTimerDialog(
        message = "${viewModel.stationName}駅 ${selectedStation.value}（${selectedDirection.value}方面）を登録しました",
        onConfirm = { viewModel.resetDialogState() },
        onDismiss = { },
        dialogState = state.dialogState
    )

    // CompositionLocals can only be read during composition, so the logger is captured here rather
    // than inside the coroutine.
    val assistLogger = LocalAssistLogger.current
    // Keyed on the event value, so an event equal to the previous one does not restart the effect
    // and is not logged again. The null initial value logs nothing.
    LaunchedEffect(settingQuickInfoEvent) {
        settingQuickInfoEvent?.also { event ->
            assistLogger.log { settingQuickInfo(event.section, event.link, event.position, event.params) }
        }
    }
}

private val lines = listOf(
    TimetableDirectionState.LineDirections(
        lineName = "ＪＲ山陰本線",
        directions = listOf(
            TimetableDirectionState.LineDirections.Direction(name = "浜田・鳥取", code = "1900", hidden = false),
            TimetableDirectionState.LineDirections.Direction(name = "長門市・東萩", code = "1911", hidden = true),
        )
    ),
    TimetableDirectionState.LineDirections(
        lineName = "ＪＲ山口線",
        directions = listOf(
            TimetableDirectionState.LineDirections.Direction(name = "山口・新山口", code = "2130", hidden = false),
        )
    )
)

/**
 * Every repository action is a no-op and each flowOf emits a single value, so the preview state
 * never changes after the first emission.
 */
private val previewViewModel = TrainScheduleTimerSearchDirectionViewModel(
    trainScheduleRepository = object : TrainScheduleRepository {
        private val stations: Flow<AssistStationState> = flowOf(AssistStationState(stations = listOf()))
        private val state: Flow<TimetableDirectionState> = flowOf(
            TimetableDirectionState(
                lineDirections = lines,
                dialogState = TrainScheduleTimerDialogState.GONE
            )
        )

        override suspend fun selectStation(stationCode: String) {
        }

        override fun observeStations(): Flow<AssistStationState> = stations

        override fun observeState(): Flow<TimetableDirectionState> = state

        override suspend fun searchStations(query: String) {
        }
    },
    myTrainScheduleRepository = object : MyTrainScheduleRepository {
        private val state: Flow<MyTrainScheduleTimerState> = flowOf(
            MyTrainScheduleTimerState(
                trainTimers = listOf(),
                errorList = listOf(),
                dialogState = TrainScheduleTimerDialogState.GONE,
            )
        )

        override suspend fun fetchMyTrainSchedules() {
        }

        override fun observeMyTrainSchedules(): Flow<MyTrainScheduleTimerState> = state

        override suspend fun registerTransit(registerTransit: TransitRegistration) {
        }

        override suspend fun deleteTrainSchedules(infoIdList: List<Long>) {
        }

        override suspend fun updateDirection(fromCode: Int, direction: Int) {
        }

    },
    stationName = "",
)

/**
 * Uses an empty list rather than null, so it previews the list path with no directions, not the
 * error message.
 */
private val emptyPreviewViewModel = TrainScheduleTimerSearchDirectionViewModel(
    trainScheduleRepository = object : TrainScheduleRepository {
        private val stations: Flow<AssistStationState> = flowOf(AssistStationState(stations = listOf()))
        private val state: Flow<TimetableDirectionState> = flowOf(
            TimetableDirectionState(
                lineDirections = listOf(),
                dialogState = TrainScheduleTimerDialogState.GONE
            )
        )

        override suspend fun selectStation(stationCode: String) {
        }

        override fun observeStations(): Flow<AssistStationState> = stations

        override fun observeState(): Flow<TimetableDirectionState> = state

        override suspend fun searchStations(query: String) {
        }
    },
    myTrainScheduleRepository = object : MyTrainScheduleRepository {
        private val state: Flow<MyTrainScheduleTimerState> = flowOf(
            MyTrainScheduleTimerState(
                trainTimers = listOf(),
                errorList = listOf(),
                dialogState = TrainScheduleTimerDialogState.GONE,
            )
        )

        override suspend fun fetchMyTrainSchedules() {
        }

        override fun observeMyTrainSchedules(): Flow<MyTrainScheduleTimerState> = state

        override suspend fun registerTransit(registerTransit: TransitRegistration) {
        }

        override suspend fun deleteTrainSchedules(infoIdList: List<Long>) {
        }

        override suspend fun updateDirection(fromCode: Int, direction: Int) {
        }

    },
    stationName = "",
)
