/*
 * Gives preference classes property delegates that read and write typed values in one
 * SharedPreferences. Every write goes through apply. Timed strings and period counters keep a
 * second entry, the key plus "_time", holding either the write time or the period of the write. A
 * read compares that entry with the current time from SystemWrapper, so an expired value or a
 * value from a past period reads as the default or 0 without anything being rewritten.
 */
package jp.co.weltalin.android.haas.core.data

import android.content.SharedPreferences
import java.util.Calendar
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.util.SystemWrapper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of the SDK's preference files: each subclass names its file in [preference] and declares its
 * values with the delegates below.
 */
abstract class BasePreferences {

    /**
     * The file the subclass's delegates are given; each delegate receives it when it is declared.
     */
    abstract val preference: SharedPreferences

    class StringPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: String?
    ) : ReadWriteProperty<Any, String?> {
        /**
         * Returns the default when the key was never written.
         */
        override fun getValue(thisRef: Any, property: KProperty<*>): String? = prefs.getString(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            // apply updates the in-memory value at once and writes to disk later.
            prefs.edit().putString(key, value).apply()
        }
    }

    class IntPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: Int
    ) : ReadWriteProperty<Any, Int> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Int = prefs.getInt(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            prefs.edit().putInt(key, value).apply()
        }
    }

    class LongPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: Long
    ) : ReadWriteProperty<Any, Long> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Long = prefs.getLong(key, default)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
            prefs.edit().putLong(key, value).apply()
        }
    }

    /** A string that reads as [default] once [timeout] ms have passed since it was written. */
    class TimedStringPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: String?,
        private val timeout: Long
    ) : ReadWriteProperty<Any, String?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): String? {
            // When the value was never written, savedAt is 0, so any timeout shorter than the
            // current epoch time makes it read as the default.
            val savedAt = prefs.getLong(key + TIME_SUFFIX, 0L)
            // With a timeout of 60000 and a write at 1000000, a read at 1059999 gives the stored
            // value and a read at 1060000 gives the default.
            if (SystemWrapper.currentTimeMillis() - savedAt >= timeout) {
                return default
            }
            return prefs.getString(key, default)
        }

        /**
         * The value and its time are written in one edit, so they change together.
         */
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String?) {
            prefs.edit()
                .putString(key, value)
                .putLong(key + TIME_SUFFIX, SystemWrapper.currentTimeMillis())
                .apply()
        }
    }

    /** A string map kept as alternating key and value lines of one string set entry. */
    class StringMapPrefs(
        private val prefs: SharedPreferences,
        private val key: String,
        private val default: Map<String, String>?
    ) : ReadWriteProperty<Any, Map<String, String>?> {
        override fun getValue(thisRef: Any, property: KProperty<*>): Map<String, String>? {
            // A missing entry gives the default. {a=1, b=2} is stored as "a\n1\nb\n2" and splits
            // into the pairs (a,1) and (b,2); an empty map is stored as "" and reads back as an
            // empty map, because a single leftover line is filtered out.
            val lines = prefs.getString(key, null)?.split('\n') ?: return default
            return lines.chunked(2).filter { it.size == 2 }.associate { it[0] to it[1] }
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Map<String, String>?) {
            val editor = prefs.edit()
            if (value == null) {
                // Removing the key makes the next read return the default.
                editor.remove(key)
            } else {
                // Each entry becomes two lines, key then value.
                editor.putString(key, value.entries.joinToString("\n") { "${it.key}\n${it.value}" })
            }
            editor.apply()
        }
    }

    /** A counter that starts again from 0 in every new clock hour. */
    class HourlyCounterPrefs(
        prefs: SharedPreferences,
        key: String
    ) : PeriodCounterPrefs(prefs, key) {
        /**
         * Whole hours since the epoch, so 7200000 ms gives period 2 and the count restarts when
         * the hour number changes.
         */
        override fun periodOf(time: Long): Long = TimeUnit.MILLISECONDS.toHours(time)
    }

    /** A counter that starts again from 0 every day at [resetHour] o'clock (local time). */
    class DailyCounterPrefs(
        prefs: SharedPreferences,
        key: String,
        private val resetHour: Int
    ) : PeriodCounterPrefs(prefs, key) {
        override fun periodOf(time: Long): Long {
            // Moving the time back by resetHour counts the hours before the reset as part of the
            // previous day. With resetHour 4, 03:30 on day 100 of a year counts as day 99.
            val calendar = Calendar.getInstance().apply {
                timeInMillis = time
                add(Calendar.HOUR_OF_DAY, -resetHour)
            }
            // The period is year * 1000 + day of year, so day 99 of year Y gives Y * 1000 + 99,
            // and every day of every year gets a distinct value.
            return calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR)
        }
    }

    abstract class PeriodCounterPrefs(
        private val prefs: SharedPreferences,
        private val key: String
    ) : ReadWriteProperty<Any, Int> {
        abstract fun periodOf(time: Long): Long

        override fun getValue(thisRef: Any, property: KProperty<*>): Int {
            val period = periodOf(SystemWrapper.currentTimeMillis())
            // The stored period defaults to -1, which never equals a real period, so a counter
            // that was never written, or was written in an earlier period, reads as 0.
            return if (prefs.getLong(key + TIME_SUFFIX, -1L) == period) prefs.getInt(key, 0) else 0
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) {
            // Every write stamps the current period, so a counter set in one period and read in
            // the next reads 0.
            prefs.edit()
                .putInt(key, value)
                .putLong(key + TIME_SUFFIX, periodOf(SystemWrapper.currentTimeMillis()))
                .apply()
        }
    }

    companion object {
        /**
         * Suffix of the second entry that timed strings and period counters keep next to their
         * key.
         */
        private const val TIME_SUFFIX = "_time"
    }
}
