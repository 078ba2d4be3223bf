package jp.co.weltalin.android.yjtop.domain.util

import java.util.Calendar

/** A point in time (epoch milliseconds) with the day arithmetic of the device's time zone. */
data class DateTime(val millis: Long) {

    /** The start (00:00) of this day. */
    fun truncate(): DateTime = DateTime(calendar().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis)

    fun plusDays(days: Int): DateTime = DateTime(calendar().apply { add(Calendar.DAY_OF_MONTH, days) }.timeInMillis)

    fun minusMonths(months: Int): DateTime = DateTime(calendar().apply { add(Calendar.MONTH, -months) }.timeInMillis)

    fun isBefore(other: DateTime): Boolean = millis < other.millis

    private fun calendar(): Calendar = Calendar.getInstance().apply { timeInMillis = millis }
}
