package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The user's personal notification choices, per user, kept in the "personal_push" preferences. Calendar
 * reminders, birthdays and summaries are on until the user switches them off.
 */
class PersonalPushRepository(private val preference: Preference) {

    fun isCalendarReminderEnabled(userId: String): Boolean = preference.getBoolean(KEY_CALENDAR_REMINDER + userId, true)

    fun setCalendarReminderEnabled(userId: String, enabled: Boolean) = preference.putBoolean(KEY_CALENDAR_REMINDER + userId, enabled)

    /** The calendar's birthday notification switch of the user [userId] (on until switched off). */
    fun isBirthdayNotificationEnabled(userId: String): Boolean = preference.getBoolean(KEY_CALENDAR_BIRTHDAY + userId, true)

    fun setBirthdayNotificationEnabled(userId: String, enabled: Boolean) = preference.putBoolean(KEY_CALENDAR_BIRTHDAY + userId, enabled)

    fun isCalendarSummaryEnabled(userId: String): Boolean = preference.getBoolean(KEY_CALENDAR_SUMMARY + userId, true)

    /** Whether this device takes push notifications (sent with the home notice request); off until opted in. */
    fun isPushEnabled(): Boolean = preference.getBoolean(KEY_PUSH, false)

    fun setPushEnabled(enabled: Boolean) = preference.putBoolean(KEY_PUSH, enabled)

    /** Whether the user takes the personalised push types; off until opted in. */
    fun isPersonalizedPushEnabled(): Boolean = preference.getBoolean(KEY_PERSONALIZED_PUSH, false)

    fun setPersonalizedPushEnabled(enabled: Boolean) = preference.putBoolean(KEY_PERSONALIZED_PUSH, enabled)

    companion object {
        const val NAME = "personal_push"
        private const val KEY_PUSH = "push_enabled"
        private const val KEY_PERSONALIZED_PUSH = "personalized_push_enabled"
        private const val KEY_CALENDAR_REMINDER = "calendar_reminder_"
        private const val KEY_CALENDAR_SUMMARY = "calendar_summary_"
        private const val KEY_CALENDAR_BIRTHDAY = "calendar_birthday_"
    }
}
