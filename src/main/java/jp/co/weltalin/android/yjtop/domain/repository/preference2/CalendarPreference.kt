package jp.co.weltalin.android.yjtop.domain.repository.preference2

import java.util.Date
import jp.co.weltalin.android.yjtop.domain.model.CalendarSummaryNotificationOption

/**
 * State of the calendar notifications, kept in the "calendar" preferences: whether the events are to be
 * reloaded, when the next daily reload is due, the summary hours per user and the highest alarm request
 * codes in use (so that the alarms can be cancelled again).
 */
class CalendarPreference(private val preference: Preference) {

    fun isRefreshRequired(): Boolean = preference.getBoolean(KEY_REFRESH_REQUIRED, false)

    fun setRefreshRequired(required: Boolean) = preference.putBoolean(KEY_REFRESH_REQUIRED, required)

    fun setNextUpdateDate(date: Date) = preference.putLong(KEY_NEXT_UPDATE, date.time)

    /** The hour of the summary sent the day before an event; [CalendarSummaryNotificationOption.NO_NOTIFICATION] while none is chosen. */
    fun getBeforeDaySummaryTime(userId: String): Int = preference.getInt(KEY_BEFORE_DAY_TIME + userId, NO_NOTIFICATION)

    /** The hour of the summary sent on the day of an event; [CalendarSummaryNotificationOption.NO_NOTIFICATION] while none is chosen. */
    fun getDaySummaryTime(userId: String): Int = preference.getInt(KEY_DAY_TIME + userId, NO_NOTIFICATION)

    fun setBeforeDaySummaryTime(time: Int, userId: String) = preference.putInt(KEY_BEFORE_DAY_TIME + userId, time)

    fun setDaySummaryTime(time: Int, userId: String) = preference.putInt(KEY_DAY_TIME + userId, time)

    fun getLastReminderRequestCode(): Int = preference.getInt(KEY_LAST_REMINDER_CODE, -1)

    fun setLastReminderRequestCode(requestCode: Int) = preference.putInt(KEY_LAST_REMINDER_CODE, requestCode)

    fun clearLastReminderRequestCode() = preference.remove(KEY_LAST_REMINDER_CODE)

    fun getLastSummaryRequestCode(): Int = preference.getInt(KEY_LAST_SUMMARY_CODE, -1)

    fun setLastSummaryRequestCode(requestCode: Int) = preference.putInt(KEY_LAST_SUMMARY_CODE, requestCode)

    fun clearLastSummaryRequestCode() = preference.remove(KEY_LAST_SUMMARY_CODE)

    /** Whether the calendar page was opened once by the user [yid] (its events are read then). */
    fun isInitialized(yid: String): Boolean = preference.getBoolean(KEY_INITIALIZED + yid, false)

    fun setInitialized(yid: String, initialized: Boolean) = preference.putBoolean(KEY_INITIALIZED + yid, initialized)

    /** Whether the user [userId] closed the notification list's calendar recommendation. */
    fun isRecommendDismissed(userId: String): Boolean = preference.getBoolean(KEY_RECOMMEND_DISMISSED + userId, false)

    fun setRecommendDismissed(userId: String, dismissed: Boolean) = preference.putBoolean(KEY_RECOMMEND_DISMISSED + userId, dismissed)

    companion object {
        const val NAME = "calendar"
        private val NO_NOTIFICATION = CalendarSummaryNotificationOption.NO_NOTIFICATION.time
        private const val KEY_REFRESH_REQUIRED = "refresh_required"
        private const val KEY_NEXT_UPDATE = "next_update_date"
        private const val KEY_BEFORE_DAY_TIME = "before_day_summary_time_"
        private const val KEY_DAY_TIME = "day_summary_time_"
        private const val KEY_LAST_REMINDER_CODE = "last_reminder_request_code"
        private const val KEY_LAST_SUMMARY_CODE = "last_summary_request_code"
        private const val KEY_RECOMMEND_DISMISSED = "recommend_dismissed_"
        private const val KEY_INITIALIZED = "initialized_"
    }
}
