package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.util.DateRequest

/**
 * Home screen state kept in the "home" preferences.
 */
class HomePreferenceRepository(private val preference: Preference) {

    /** When the login user info was last refreshed (0 = never). */
    fun getRefreshTime(): DateRequest = DateRequest(preference.getLong(KEY_REFRESH_TIME, 0L))

    fun setRefreshTime(date: DateRequest) = preference.putLong(KEY_REFRESH_TIME, date.time)

    /** Whether the login was already offered when the app was opened from outside. */
    fun isLoginPrompted(): Boolean = preference.getBoolean(KEY_LOGIN_PROMPTED, false)

    fun setLoginPrompted(prompted: Boolean) = preference.putBoolean(KEY_LOGIN_PROMPTED, prompted)

    companion object {
        const val NAME = "home"
        private const val KEY_REFRESH_TIME = "login_refresh_time"
        private const val KEY_LOGIN_PROMPTED = "login_prompted"
    }
}
