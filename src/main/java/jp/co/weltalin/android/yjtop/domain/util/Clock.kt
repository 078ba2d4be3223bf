package jp.co.weltalin.android.yjtop.domain.util

import java.util.Calendar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The device clock, passed in so that tests can fix the time. All times are epoch milliseconds.
 */
open class Clock {

    open fun now(): Long = System.currentTimeMillis()

    fun currentTimeMillis(): Long = now()

    fun currentDate(): Date = Date(now())

    /** Today as yyyyMMdd. */
    fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(currentDate())

    /** Whole days from [from] to [to] (both taken at their start of day). */
    fun daysBetween(from: Calendar, to: Calendar): Long =
        TimeUnit.MILLISECONDS.toDays(
            DateRequest(to.timeInMillis).startOfDay().time - DateRequest(from.timeInMillis).startOfDay().time
        )
}
