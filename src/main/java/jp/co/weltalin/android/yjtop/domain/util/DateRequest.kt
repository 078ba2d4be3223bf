/*
 * Wraps an epoch-millisecond time, adding Japanese-locale formatting, day arithmetic and rounding
 * to midnight in the device's default time zone.
 */
package jp.co.weltalin.android.yjtop.domain.util

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A point in time in epoch milliseconds, as stored in the preferences.
 */
data class DateRequest(val time: Long) {

    constructor(date: Date) : this(date.time)

    fun format(pattern: String): String = java.text.SimpleDateFormat(pattern, java.util.Locale.JAPAN).format(java.util.Date(time))

    /**
     * Adds fixed 24-hour days, so across a daylight saving change the result lands an hour off the
     * same clock time.
     */
    fun addDays(days: Int): DateRequest = DateRequest(time + TimeUnit.DAYS.toMillis(days.toLong()))

    fun isAfter(other: DateRequest): Boolean = time > other.time

    /** Midnight (local time) of this day. */
    fun startOfDay(): DateRequest {
        // toCalendar returns a fresh Calendar, so zeroing its fields leaves this value unchanged.
        val calendar = toCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return DateRequest(calendar.timeInMillis)
    }

    fun toCalendar(): Calendar = Calendar.getInstance().apply { timeInMillis = this@DateRequest.time }
}
