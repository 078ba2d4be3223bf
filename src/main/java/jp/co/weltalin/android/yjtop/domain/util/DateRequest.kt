package jp.co.weltalin.android.yjtop.domain.util

import java.util.concurrent.TimeUnit

/**
 * A point in time in epoch milliseconds, as stored in the preferences.
 */
data class DateRequest(val time: Long) {

    fun addDays(days: Int): DateRequest = DateRequest(time + TimeUnit.DAYS.toMillis(days.toLong()))

    fun isAfter(other: DateRequest): Boolean = time > other.time
}
