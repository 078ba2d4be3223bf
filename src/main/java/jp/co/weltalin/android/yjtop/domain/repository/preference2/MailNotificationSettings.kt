package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The new-mail notification, in the "mail_notification" preferences: whether it is on (off until the
 * setting turns it on), how often the mail box is checked (minutes, 30 at first), whether a notification
 * is shown and not yet opened or cleared (checks wait until then), when it was last cleared or opened
 * (seconds; mails up to then are not notified again) and when the mail box was last checked.
 */
class MailNotificationSettings(private val preference: Preference) {

    fun isEnabled(): Boolean = preference.getBoolean(KEY_ENABLED, false)

    fun setEnabled(enabled: Boolean) = preference.putBoolean(KEY_ENABLED, enabled)

    fun getInterval(): Int = preference.getInt(KEY_INTERVAL, 30)

    fun setInterval(minutes: Int) = preference.putInt(KEY_INTERVAL, minutes)

    fun setNotifying(notifying: Boolean) = preference.putBoolean(KEY_NOTIFYING, notifying)

    fun isThrottled(): Boolean = preference.getBoolean(KEY_NOTIFYING, false)

    fun setLastClearedTime(seconds: Long) = preference.putLong(KEY_LAST_CLEARED, seconds)

    fun getLastNotifiedDate(): Long = preference.getLong(KEY_LAST_CLEARED, 0L)

    fun setLastCheckedTime(time: Long) = preference.putLong(KEY_LAST_CHECKED, time)

    companion object {
        const val NAME = "mail_notification"
        private const val KEY_ENABLED = "enabled"
        private const val KEY_INTERVAL = "interval"
        private const val KEY_NOTIFYING = "notifying"
        private const val KEY_LAST_CLEARED = "last_cleared"
        private const val KEY_LAST_CHECKED = "last_checked"
    }
}
