/*
 * Holds shared composable lambdas for the timer header: a back-arrow Icon, and two previews that
 * render MyTrainScheduleTimerHeader with its second flag false or true and no-op callbacks.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import jp.co.weltalin.android.yjtop.R

object ComposableSingletonsMyTrainScheduleTimerHeaderKt {
    @JvmField
    var backIconComposable: @Composable () -> Unit = {
        Icon(painter = painterResource(R.drawable.ic_home_bro_arrow_normal18px), contentDescription = "back")
    }

    @JvmField
    var switchOffPreviewComposable: @Composable () -> Unit = {
        MyTrainScheduleTimerHeader(true, false, {}, {})
    }

    @JvmField
    var switchOnPreviewComposable: @Composable () -> Unit = {
        MyTrainScheduleTimerHeader(true, true, {}, {})
    }

    /**
     * Returns the field's value at call time, so any reassignment of the var backIconComposable is
     * seen by later callers.
     */
    fun backIcon(): @Composable () -> Unit {
        return backIconComposable
    }
}
