package jp.co.weltalin.android.yjtop.trainscheduletimer

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent
import jp.co.weltalin.shared.analytics.link.Section
import jp.co.weltalin.shared.analytics.link.SectionLink
import jp.co.weltalin.shared.analytics.link.feature.QuickInfo.TrainScheduleTimerStatus
import jp.co.weltalin.shared.analytics.link.feature.QuickInfo.TrainScheduleTimerStatus.SET1
import jp.co.weltalin.shared.analytics.link.feature.QuickInfo.TrainScheduleTimerStatus.SET2
import jp.co.weltalin.shared.analytics.link.feature.QuickInfo.TrainScheduleTimerStatus.UNSET

/** A change of the stations shown in the quick info: how many before and after it, and where the set-up was opened from. */
data class QuickInfoSetting(
    val before: Int,
    val after: Int,
    val from: String,
) {
    val section get() = Section.TRAIN_SCHEDULE_TIMER_SETTING.value
    val link get() = SectionLink.TRAIN_SCHEDULE_TIMER.value
    val position get() = before

    /** The quick info's timer state after the change (none, one or two stations) and where the set-up was opened from. */
    val params get() = mapOf(TrainScheduleTimerStatus.key to when (after) { 0 -> UNSET; 1 -> SET1; else -> SET2 }.value, "from" to from)
}

/** The event log of a change of the quick info's train timer stations. */
fun settingQuickInfo(section: String, link: String, position: Int, params: Map<String, String>) =
    CustomEvent("setting_quickinfo", mapOf("sec" to section, "slk" to link, "pos" to position.toString()) + params)
