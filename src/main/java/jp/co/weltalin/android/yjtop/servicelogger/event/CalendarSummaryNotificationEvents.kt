package jp.co.weltalin.android.yjtop.servicelogger.event

import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent

/** Events of the calendar summary setting: the hour chosen for the summary on the day and the day before. */
object CalendarSummaryNotificationEvents {
    @JvmStatic
    fun onTheDay(time: String) = CustomEvent.create("calendar_summary", mapOf("day" to "today", "time" to time))

    @JvmStatic
    fun beforeTheDay(time: String) = CustomEvent.create("calendar_summary", mapOf("day" to "before", "time" to time))
}
