/*
 * Holds a back-arrow Icon lambda with the same drawable and description as the
 * MyTrainScheduleTimerHeader one, plus a preview rendering TrainScheduleTimerHeader with a fixed
 * title and a no-op callback.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import jp.co.weltalin.android.yjtop.R

object ComposableSingletonsTrainScheduleTimerHeaderKt {
    @JvmField
    var trainHeaderBackIconComposable: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_home_bro_arrow_normal18px), contentDescription = "back")
    }

    @JvmField
    var stationHeaderTitleComposable: @Composable () -> Unit = {
        TrainScheduleTimerHeader("駅と方面の登録", {})
    }

    /**
     * Returns trainHeaderBackIconComposable as it stands at call time.
     */
    fun trainHeaderBackIcon(): @Composable () -> Unit {
        return trainHeaderBackIconComposable
    }
}
