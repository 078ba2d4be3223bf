package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom

/**
 * The start-up login steps, kept in the "login" preferences: whether the login state was checked
 * at start, whether the user was asked to log in once, where the last login came from and when the login promotion was last shown.
 */
class LoginPreferenceRepository(private val preference: Preference) {

    fun isLoginChecked(): Boolean = preference.getBoolean(KEY_LOGIN_CHECKED, false)

    fun setLoginChecked(checked: Boolean) = preference.putBoolean(KEY_LOGIN_CHECKED, checked)

    fun isLoginPrompted(): Boolean = preference.getBoolean(KEY_LOGIN_PROMPTED, false)

    fun setLoginPrompted(prompted: Boolean) = preference.putBoolean(KEY_LOGIN_PROMPTED, prompted)

    fun save(from: LoginFrom) = preference.putString(KEY_LOGIN_FROM, from.name)

    fun getLoginFrom(): LoginFrom =
        LoginFrom.entries.firstOrNull { it.name == preference.getString(KEY_LOGIN_FROM, null) } ?: LoginFrom.NOT_LOGGED_IN

    /** When the login promotion was last shown (0 = never). */
    fun getLastLoginPromotionTime(): Long = preference.getLong(KEY_LOGIN_PROMOTION_TIME, 0L)

    fun setLastLoginPromotionTime(time: Long) = preference.putLong(KEY_LOGIN_PROMOTION_TIME, time)

    companion object {
        const val NAME = "login"
        private const val KEY_LOGIN_CHECKED = "login_checked"
        private const val KEY_LOGIN_PROMPTED = "login_prompted"
        private const val KEY_LOGIN_FROM = "login_from"
        private const val KEY_LOGIN_PROMOTION_TIME = "login_promotion_time"
    }
}
