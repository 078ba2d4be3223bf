package jp.co.weltalin.android.yjtop.domain.repository.preference2

import jp.co.weltalin.android.yjtop.domain.util.DateRequest

/**
 * Home screen state kept in the "home" preferences.
 */
class HomePreferenceRepository(private val preference: Preference) {

    /** When the login user info was last refreshed (0 = never). */
    fun getRefreshTime(): DateRequest = DateRequest(preference.getLong(KEY_REFRESH_TIME, 0L))

    fun setRefreshTime(date: DateRequest) = preference.putLong(KEY_REFRESH_TIME, date.time)

    companion object {
        const val NAME = "home"
        private const val KEY_REFRESH_TIME = "login_refresh_time"
    }
}
