package jp.co.weltalin.android.weather.core.util

import android.text.format.DateFormat
import java.util.Calendar

object TimeUtils {
    /** The start (00:00, local time) of the day [timeMillis] falls on, in ms since the Epoch. */
    fun toDayMillis(timeMillis: Long): Long = Calendar.getInstance().run {
        this.timeInMillis = timeMillis
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        this.timeInMillis
    }

    /** Hour of the day (0–23, local time) of [timeMillis]. */
    fun hourOf(timeMillis: Long): Int = Calendar.getInstance().run {
        this.timeInMillis = timeMillis
        get(Calendar.HOUR_OF_DAY)
    }

    /** Short name of the day of the week (local time) of [timeMillis], e.g. "月". */
    fun dayOfWeekText(timeMillis: Long): String = DateFormat.format("E", timeMillis).toString()
}
