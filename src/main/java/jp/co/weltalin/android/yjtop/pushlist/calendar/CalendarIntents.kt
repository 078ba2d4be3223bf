package jp.co.weltalin.android.yjtop.pushlist.calendar

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.model.CalendarReminder

/**
 * The intents of the calendar notifications: the pages a tapped reminder or summary opens in the
 * browser screen (read back by [CalendarPageClient]), and the alarms that reach the app's
 * `BroadcastReceiver` (named by class name), whose actions it handles.
 */
object CalendarIntents {

    private const val RECEIVER = "jp.co.weltalin.android.yjtop.BroadcastReceiver"

    @JvmStatic
    fun createCalendarReminderIntent(context: Context): Intent =
        Intent("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_EVENT_ALARM").setClassName(context, RECEIVER)

    @JvmStatic
    fun createCalendarSummaryIntent(context: Context): Intent =
        Intent("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_SUMMARY_ALARM").setClassName(context, RECEIVER)

    /** The daily alarm: reloads the events and sets the notifications again. */
    @JvmStatic
    fun createCalendarDailyIntent(context: Context): Intent =
        Intent("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_UPDATE_NOTIFICATIONS").setClassName(context, RECEIVER)

    @JvmStatic
    fun createReminderIntent(context: Context, calendarReminder: CalendarReminder): Intent {
        return BrowserIntents.create(context, buildReminderUri(calendarReminder)).putExtra(BrowserIntents.EXTRA_FROM, BrowserConsts.From.EXTERNAL_PUSH.ordinal).apply {
            // This key must match the one read in handleExternalPushIntent.
            putExtra("EXTRA_CALENDAR_REMINDER", calendarReminder)
        }
    }

    @JvmStatic
    fun createSummaryIntent(context: Context, eventsDateStr: String, sendDate: Date): Intent {
        return BrowserIntents.create(context, buildDateUri(eventsDateStr)).putExtra(BrowserIntents.EXTRA_FROM, BrowserConsts.From.EXTERNAL_PUSH.ordinal).apply {
            putExtra("EXTRA_FROM_SUMMARY_NOTIFICATION", true)
            putExtra("EXTRA_SUMMARY_NOTIFICATION_SEND_DATE", sendDate)
        }
    }

    fun buildReminderUri(calendarReminder: CalendarReminder): Uri {
        val eventPathBuilder = Uri.parse("https://yj-calendar.weltalin.co.jp/")
            .buildUpon()
            .path("folder")
            .appendPath(calendarReminder.folderId.toString())
            .appendPath("event")
            .appendPath(calendarReminder.uid)

        // A non-blank recurId is used as given. A recurring event without one gets its start
        // time, formatted in the device time zone as an 8-digit date, 'T' and a 6-digit time.
        // A one-off event gets no extra segment.
        val recurId = calendarReminder.recurId
        if (!recurId.isNullOrBlank()) {
            eventPathBuilder.appendPath(recurId)
        } else if (calendarReminder.isRecurring) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            val rawRecurId = SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(calendarReminder.startTime)
            eventPathBuilder.appendPath(rawRecurId)
        }

        return eventPathBuilder.build()
    }

    fun buildDateUri(dateStr: String): Uri {
        return Uri.parse("https://yj-calendar.weltalin.co.jp/")
            .buildUpon()
            .appendQueryParameter("date", dateStr)
            .build()
    }
}
