package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * State of the app's starts and of the login session, kept in the "boot" preferences.
 */
class BootPreferenceRepository(private val preference: Preference) {

    fun getLoginCount(): Int = preference.getInt(KEY_LOGIN_COUNT, 0)

    fun incrementLoginCount() = preference.putInt(KEY_LOGIN_COUNT, getLoginCount() + 1)

    fun isCookieSynced(): Boolean = preference.getBoolean(KEY_COOKIE_SYNCED, false)

    fun setCookieSynced(synced: Boolean) = preference.putBoolean(KEY_COOKIE_SYNCED, synced)

    fun isSessionCleared(): Boolean = preference.getBoolean(KEY_SESSION_CLEARED, false)

    fun setSessionCleared(cleared: Boolean) = preference.putBoolean(KEY_SESSION_CLEARED, cleared)

    /** The version code the app ran with before its last update (0: none recorded). */
    fun prevVersion(): Int = preference.getInt(KEY_PREV_VERSION, 0)

    fun setPrevVersion(versionCode: Int) = preference.putInt(KEY_PREV_VERSION, versionCode)

    /** When the app last came to the foreground (0: never recorded). */
    fun getLastBootTime(): Long = preference.getLong(KEY_LAST_BOOT_TIME, 0L)

    fun setLastBootTime(time: Long) = preference.putLong(KEY_LAST_BOOT_TIME, time)

    /** Marks that the user came back after a long absence. */
    fun setLongAbsence(longAbsence: Boolean) = preference.putBoolean(KEY_LONG_ABSENCE, longAbsence)

    fun isLongAbsence(): Boolean = preference.getBoolean(KEY_LONG_ABSENCE, false)

    /** Whether the dialog asking to exempt the app from unused-app restrictions is still to be answered. */
    val isRestrictHibernationEnabled: Boolean
        get() = preference.getBoolean(KEY_RESTRICT_HIBERNATION_PENDING, true)

    fun setDialogPending(pending: Boolean) = preference.putBoolean(KEY_RESTRICT_HIBERNATION_PENDING, pending)

    companion object {
        const val NAME = "boot"
        private const val KEY_LOGIN_COUNT = "login_count"
        private const val KEY_COOKIE_SYNCED = "cookie_synced"
        private const val KEY_SESSION_CLEARED = "session_cleared"
        private const val KEY_PREV_VERSION = "prev_version"
        private const val KEY_LAST_BOOT_TIME = "last_boot_time"
        private const val KEY_LONG_ABSENCE = "long_absence"
        private const val KEY_RESTRICT_HIBERNATION_PENDING = "restrict_hibernation_pending"
    }
}
