package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.push.NotificationChannelType

/**
 * Notification state as last seen by the app, kept in the "push" preferences: whether the system lets the
 * app notify and whether each channel is on (so that a change made in the system settings is noticed
 * once), and the app's own notification sound and vibration settings.
 */
class PushPreference(private val preference: Preference) {

    fun isChannelEnabled(type: NotificationChannelType): Boolean = preference.getBoolean(KEY_CHANNEL + type.id, true)

    fun setChannelEnabled(type: NotificationChannelType, enabled: Boolean) = preference.putBoolean(KEY_CHANNEL + type.id, enabled)

    /** Null until the system setting was first recorded. */
    fun getNotificationEnabled(): Boolean? = preference.getString(KEY_NOTIFICATION, null)?.toBoolean()

    fun setNotificationEnabled(enabled: Boolean) = preference.putString(KEY_NOTIFICATION, enabled.toString())

    fun isSoundEnabled(): Boolean = preference.getBoolean(KEY_SOUND, false)

    /** The notification vibration switch of the settings (on until switched off). */
    fun isVibrationEnabled(): Boolean = preference.getBoolean(KEY_VIBRATION, true)

    fun setVibrationEnabled(enabled: Boolean) = preference.putBoolean(KEY_VIBRATION, enabled)

    /** The device's push token as last received ("" until one came). */
    fun getPushToken(): String = preference.getString(KEY_PUSH_TOKEN, null) ?: ""

    fun setPushToken(token: String) = preference.putString(KEY_PUSH_TOKEN, token)

    /** What the push registration server last accepted ("" until then). */
    fun getRegistration(): String = preference.getString(KEY_REGISTRATION, null) ?: ""

    fun setRegistration(registration: String) = preference.putString(KEY_REGISTRATION, registration)

    /** When the notification list's sign-in appeal was closed (0: never). */
    fun getCloseTime(): Long = preference.getLong(KEY_CLOSE_TIME, 0L)

    fun saveCloseTime(closeTime: Long) = preference.putLong(KEY_CLOSE_TIME, closeTime)

    /** Whether the notification list shows the calendar events of the user [userId]. */
    fun isCalendarVisible(userId: String): Boolean = preference.getBoolean(KEY_CALENDAR_VISIBLE + userId, true)

    fun setCalendarVisible(userId: String, visible: Boolean) = preference.putBoolean(KEY_CALENDAR_VISIBLE + userId, visible)

    companion object {
        const val NAME = "push"
        private const val KEY_CHANNEL = "channel_enabled_"
        private const val KEY_NOTIFICATION = "notification_enabled"
        private const val KEY_SOUND = "sound_enabled"
        private const val KEY_VIBRATION = "vibration_enabled"
        private const val KEY_PUSH_TOKEN = "push_token"
        private const val KEY_REGISTRATION = "registration"
        private const val KEY_CLOSE_TIME = "login_appeal_close_time"
        private const val KEY_CALENDAR_VISIBLE = "calendar_visible_"
    }
}
