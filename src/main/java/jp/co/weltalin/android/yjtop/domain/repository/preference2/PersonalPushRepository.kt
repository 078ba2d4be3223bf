package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The user's personal notification choices, per user, kept in the "personal_push" preferences. Calendar
 * reminders and summaries are on until the user switches them off.
 */
class PersonalPushRepository(private val preference: Preference) {

    fun isCalendarReminderEnabled(userId: String): Boolean = preference.getBoolean(KEY_CALENDAR_REMINDER + userId, true)

    fun isCalendarSummaryEnabled(userId: String): Boolean = preference.getBoolean(KEY_CALENDAR_SUMMARY + userId, true)

    companion object {
        const val NAME = "personal_push"
        private const val KEY_CALENDAR_REMINDER = "calendar_reminder_"
        private const val KEY_CALENDAR_SUMMARY = "calendar_summary_"
    }
}
