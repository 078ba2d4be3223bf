/*
 * Converts the calendar API answer into a CalendarEventList by turning each event's start and end
 * text into Dates with parse and copying the remaining fields. Events that fail a check are left
 * out rather than failing the whole list. The list's last two arguments are always null and false
 * here.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.CalendarEvent
import jp.co.weltalin.android.yjtop.domain.model.CalendarEventList
import jp.co.weltalin.android.yjtop.network.api.json.CalendarEventListJson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The user's calendar events. Times come as "yyyyMMdd'T'HHmmss" (an all-day event as "yyyyMMdd");
 * an event without a uid or with a time that cannot be read is dropped.
 */
class CalendarEventListMapper : Function<CalendarEventListJson, CalendarEventList> {

    /**
     * The checks run in order: start, then end, then a non-empty uid. The first that fails returns
     * null from the mapNotNull lambda, so that event alone is skipped. A null summary or reminders
     * list becomes empty.
     */
    override fun apply(json: CalendarEventListJson): CalendarEventList = CalendarEventList(
        json.events.events.mapNotNull { event ->
            val start = parse(event.startTime) ?: return@mapNotNull null
            val end = parse(event.endTime) ?: return@mapNotNull null
            val uid = event.uid?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            CalendarEvent(
                uid, event.folderId, event.recurId, event.summary.orEmpty(), start, end, event.allDay, event.isRecurring,
                event.isRemind, event.isShowTab, event.reminders.orEmpty()
            )
        },
        null,
        false
    )

    /**
     * Returns null for null or empty text, and also when the chosen pattern cannot read the start
     * of the text, because ParseException is caught.
     */
    private fun parse(time: String?): Date? {
        if (time.isNullOrEmpty()) return null
        // The pattern is chosen by length only. An 8-character value uses DATE, and a 15-character
        // value, with the T between date and time, uses DATE_TIME. Any text longer than
        // DATE_LENGTH is read as date-time.
        val pattern = if (time.length > DATE_LENGTH) DATE_TIME else DATE
        return try {
            // A new formatter is built on every call, so no formatter state is shared between
            // calls. Locale.US fixes how digits are read, and the device's default time zone
            // applies.
            SimpleDateFormat(pattern, Locale.US).parse(time)
        } catch (e: ParseException) {
            null
        }
    }

    private companion object {
        const val DATE_TIME = "yyyyMMdd'T'HHmmss"
        const val DATE = "yyyyMMdd"
        const val DATE_LENGTH = 8
    }
}
