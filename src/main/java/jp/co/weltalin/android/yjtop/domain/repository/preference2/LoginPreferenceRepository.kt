package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom

/**
 * The start-up login steps, kept in the "login" preferences: whether the login state was checked
 * at start, whether the user was asked to log in once, and where the last login came from.
 */
class LoginPreferenceRepository(private val preference: Preference) {

    fun isLoginChecked(): Boolean = preference.getBoolean(KEY_LOGIN_CHECKED, false)

    fun setLoginChecked(checked: Boolean) = preference.putBoolean(KEY_LOGIN_CHECKED, checked)

    fun isLoginPrompted(): Boolean = preference.getBoolean(KEY_LOGIN_PROMPTED, false)

    fun setLoginPrompted(prompted: Boolean) = preference.putBoolean(KEY_LOGIN_PROMPTED, prompted)

    fun save(from: LoginFrom) = preference.putString(KEY_LOGIN_FROM, from.name)

    companion object {
        const val NAME = "login"
        private const val KEY_LOGIN_CHECKED = "login_checked"
        private const val KEY_LOGIN_PROMPTED = "login_prompted"
        private const val KEY_LOGIN_FROM = "login_from"
    }
}
