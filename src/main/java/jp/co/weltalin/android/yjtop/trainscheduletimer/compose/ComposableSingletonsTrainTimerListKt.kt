/*
 * Supplies a 14 dp spacer row for lazy lists, filled with the theme background color, and a
 * preview of TrainTimerList. The preview hands TrainTimerList two remembered string states that
 * both start empty, two Line entries (one with two departures, one with a single departure) and a
 * no-op callback.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import model.TrainTimer

object ComposableSingletonsTrainTimerListKt {
    @JvmField
    var spacerItemComposable: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.fillMaxWidth().height(14.dp).background(AppTheme.colors().background))
    }

    /**
     * remember keeps each MutableState across recompositions, so a value written to them survives,
     * and without it every recomposition would start again from an empty string.
     */
    @JvmField
    var trainTimerListComposable: @Composable () -> Unit = {
        val firstState = remember { mutableStateOf("") }
        val secondState = remember { mutableStateOf("") }
        TrainTimerList(
            firstState,
            secondState,
            listOf(
                TrainTimer.Line(
                    "ＪＲ山陰本線",
                    listOf(
                        TrainTimer.Line.Departure("浜田・鳥取", "1900", false),
                        TrainTimer.Line.Departure("長門市・東萩", "1911", true)
                    )
                ),
                TrainTimer.Line("ＪＲ山口線", listOf(TrainTimer.Line.Departure("山口・新山口", "2130", false)))
            ),
            {}
        )
    }

    /**
     * Returns spacerItemComposable's current value, read again at each call.
     */
    fun spacerItem(): @Composable LazyItemScope.() -> Unit {
        return spacerItemComposable
    }
}
