package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date

/**
 * An event of the user's calendar. [reminders] are the app reminders the user set, in minutes
 * before the start; each becomes one [CalendarReminder] (none when reminding is off).
 */
data class CalendarEvent(
    val uid: String,
    val folderId: Int,
    val recurId: String?,
    val summary: String,
    val startTime: Date,
    val endTime: Date,
    val isAllDay: Boolean,
    val isRecurring: Boolean,
    val isRemind: Boolean,
    val isShowTab: Boolean,
    val reminders: List<Int>
) : Serializable {

    fun toCalendarReminderList(): List<CalendarReminder> =
        if (!isRemind) emptyList() else reminders.map { minutes ->
            CalendarReminder(uid, folderId, recurId, summary, startTime, isAllDay, isRecurring, isRemind, minutes)
        }

    companion object {
        private const val serialVersionUID = 1L
    }
}
