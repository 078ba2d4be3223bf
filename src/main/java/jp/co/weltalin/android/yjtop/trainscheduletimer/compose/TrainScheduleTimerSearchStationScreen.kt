package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import jp.co.weltalin.android.yjtop.trainscheduletimer.TrainScheduleTimerSearchStationViewModel

/**
 * The station search: a search box and the stations suggested for the word, a tap on one hands its
 * code and name on; a failed search shows its message.
 */
@Composable
fun TrainScheduleTimerSearchStationScreen(
    viewModel: TrainScheduleTimerSearchStationViewModel,
    onBackRequested: () -> Unit,
    onStationSelected: (String, String) -> Unit,
) {
    val stations by viewModel.stations.collectAsStateWithLifecycle()
    Column(modifier = Modifier.background(AppTheme.colors.background).fillMaxSize()) {
        TrainScheduleTimerHeader("駅の新規登録", onBackRequested)
        TrainScheduleTimerSearchBox(viewModel, viewModel::refreshStationResult)
        val stationList = stations.stationList
        if (stationList != null) {
            TrainScheduleTimerSearchResult(stationList, onStationSelected)
        } else {
            TrainScheduleTimerErrorMessage("駅のデータが取得できませんでした。\nしばらく経ってから再度お試しください。")
        }
    }
}
