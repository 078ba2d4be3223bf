/*
 * Keeps composable lambdas for the timer list: a swipe-dismiss background filled with the theme
 * background color, and previews that build MyTrainScheduleTimerItem values and pass them to
 * MyTrainScheduleTimerListItem with a no-op callback. Across the Train previews only the fourth
 * constructor boolean, the seventh string and the list item's first flag change, and the Bus
 * previews differ only in their fourth boolean.
 */
package jp.co.weltalin.android.yjtop.trainscheduletimer.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jp.co.weltalin.android.yjtop.common.ui.compose.AppTheme
import model.MyTrainScheduleTimerItem

object ComposableSingletonsMyTrainScheduleTimerListItemKt {
    // Background shown behind a list item while it is swiped away
    @JvmField
    var swipeDismissBackgroundComposable: @Composable RowScope.() -> Unit = {
        Box(Modifier.fillMaxSize().background(AppTheme.colors().background))
    }

    /**
     * Previews 2 and 3 pass the same Train and differ only in the first argument to
     * MyTrainScheduleTimerListItem, true versus false.
     */
    @JvmField
    var listItemPreview2Composable: @Composable () -> Unit = {
        val item = MyTrainScheduleTimerItem.Train(1L, "station", "赤坂", false, 27020, 3281, "我孫子方面", "千代田線", "255052285", true)
        MyTrainScheduleTimerListItem(true, item, {})
    }

    @JvmField
    var listItemPreview3Composable: @Composable () -> Unit = {
        val item = MyTrainScheduleTimerItem.Train(1L, "station", "赤坂", false, 27020, 3281, "我孫子方面", "千代田線", "255052285", true)
        MyTrainScheduleTimerListItem(false, item, {})
    }

    /**
     * Preview 4 sets the Train's fourth argument to true, and preview 5 keeps that but uses a
     * shorter seventh string and passes false.
     */
    @JvmField
    var listItemPreview4Composable: @Composable () -> Unit = {
        val item = MyTrainScheduleTimerItem.Train(1L, "station", "赤坂", true, 27020, 3281, "我孫子方面", "千代田線", "255052285", true)
        MyTrainScheduleTimerListItem(true, item, {})
    }

    @JvmField
    var listItemPreview5Composable: @Composable () -> Unit = {
        val item = MyTrainScheduleTimerItem.Train(1L, "station", "赤坂", true, 27020, 3281, "我孫子", "千代田線", "255052285", true)
        MyTrainScheduleTimerListItem(false, item, {})
    }

    /**
     * Bus uses a six-argument constructor, and previews 6 and 7 differ only in its fourth boolean.
     */
    @JvmField
    var listItemPreview6Composable: @Composable () -> Unit = {
        val item = MyTrainScheduleTimerItem.Bus(1L, "station", "赤坂", false, "新宿", "東京バス")
        MyTrainScheduleTimerListItem(true, item, {})
    }

    @JvmField
    var listItemPreview7Composable: @Composable () -> Unit = {
        val item = MyTrainScheduleTimerItem.Bus(1L, "station", "赤坂", true, "新宿", "東京バス")
        MyTrainScheduleTimerListItem(true, item, {})
    }

    /**
     * Returns the field's current value, so callers see any reassignment of it.
     */
    fun swipeDismissBackground(): @Composable RowScope.() -> Unit {
        return swipeDismissBackgroundComposable
    }
}
