package jp.co.weltalin.android.yjtop.pushlist.calendar

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.model.CalendarEvent
import jp.co.weltalin.android.yjtop.domain.model.CalendarReminder

/**
 * The intents of the calendar notifications: the pages a tapped reminder or summary opens in the
 * browser screen (read back by [CalendarPageClient]), and the alarms that reach the app's
 * `BroadcastReceiver` (named by class name), whose actions it handles.
 */
object CalendarIntents {

    private const val RECEIVER = "jp.co.weltalin.android.yjtop.BroadcastReceiver"
    private const val CALENDAR_URL = "https://yj-calendar.weltalin.co.jp/"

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

    /** The calendar's top page in the browser screen (the notification list's calendar links). */
    @JvmStatic
    fun createIntent(context: Context): Intent = BrowserIntents.create(context, Uri.parse(CALENDAR_URL))

    /** The page of [event] in the browser screen. */
    @JvmStatic
    fun createEventIntent(context: Context, event: CalendarEvent): Intent = BrowserIntents.create(
        context,
        buildReminderUri(
            CalendarReminder(event.uid, event.folderId, event.recurId, event.summary, event.startTime, event.isAllDay, event.isRecurring, event.isRemind, 0)
        )
    )

    fun buildReminderUri(calendarReminder: CalendarReminder): Uri {
        val eventPathBuilder = Uri.parse(CALENDAR_URL)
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
        return Uri.parse(CALENDAR_URL)
            .buildUpon()
            .appendQueryParameter("date", dateStr)
            .build()
    }
}
