/*
 * Keeps one composable lambda that renders QuickInfoPanelError; getLambda1 returns it unchanged.
 */
package jp.co.weltalin.android.yjtop.assist.compose

import androidx.compose.runtime.Composable

object `ComposableSingletons$QuickInfoPanelTrainScheduleTimerKt` {

    @JvmField
    var lambda1: @Composable () -> Unit = {
        QuickInfoPanelError()
    }

    fun getLambda1(): @Composable () -> Unit {
        return lambda1
    }
}
