package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date
import java.util.concurrent.TimeUnit

/** One reminder of a calendar event: it is due [minutesBefore] minutes before the event starts. */
data class CalendarReminder(
    val uid: String,
    val folderId: Int,
    val recurId: String?,
    val summary: String,
    val startTime: Date,
    val isAllDay: Boolean,
    val isRecurring: Boolean,
    val isRemind: Boolean,
    val minutesBefore: Int
) : Serializable {

    fun notificationTime(): Date = Date(startTime.time - TimeUnit.MINUTES.toMillis(minutesBefore.toLong()))

    companion object {
        private const val serialVersionUID = 1L
    }
}
