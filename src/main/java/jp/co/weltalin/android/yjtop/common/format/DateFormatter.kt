package jp.co.weltalin.android.yjtop.common.format

import android.content.Context
import jp.co.weltalin.android.yjtop.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Dates as the feed lists show them. */
object DateFormatter {

    /**
     * How long before [now] the [date] was: under a minute "now", then whole minutes, hours and days
     * (each step truncated), a week or more as such; a date after [now] counts as now.
     */
    @JvmStatic
    fun format(context: Context, date: Date, now: Date): String {
        val minutes = (now.time - date.time) / 60_000L
        val res = context.resources
        return when {
            minutes < 1 -> res.getString(R.string.feed_date_now)
            minutes < 60 -> res.getString(R.string.feed_date_minutes_ago, minutes)
            minutes < 60 * 24 -> res.getString(R.string.feed_date_hours_ago, minutes / 60)
            minutes < 60 * 24 * 7 -> res.getString(R.string.feed_date_days_ago, minutes / (60 * 24))
            else -> res.getString(R.string.feed_date_week_or_more_ago)
        }
    }

    /** [date] in the SimpleDateFormat [pattern] (file names, list dates). */
    @JvmStatic
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /** The time [millis] (epoch milliseconds) in the SimpleDateFormat [pattern]. */
    @JvmStatic
    fun formatDate(millis: Long, pattern: String): String = format(Date(millis), pattern)

    /** A date and a time as the server words them, put into [format] (`%1$s` the date, `%2$s` the time, none left empty). */
    @JvmStatic
    fun format(date: String, time: String?, format: String): String = String.format(format, date, time.orEmpty()).trim()

    /**
     * A source [brand] and a time [millis] put into [format] (`%1$s` the brand, `%2$t…` the time); without
     * a time only the brand (empty when there is none either).
     */
    @JvmStatic
    fun formatBrandAndDate(brand: String?, millis: Long, format: String): String =
        if (millis <= 0L) brand.orEmpty() else String.format(format, brand.orEmpty(), Date(millis)).trim()
}
