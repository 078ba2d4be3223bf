package jp.co.weltalin.android.yjtop.domain.repository.preference2

/** Whether the device's user is a Y!mobile user, as last answered by the server ("ymobile" preferences). */
class YmobilePreference(private val preference: Preference) {

    fun isYmobileUser(): Boolean = preference.getBoolean(KEY_YMOBILE_USER, false)

    fun setYmobileUser(ymobileUser: Boolean) = preference.putBoolean(KEY_YMOBILE_USER, ymobileUser)

    companion object {
        const val NAME = "ymobile"
        private const val KEY_YMOBILE_USER = "ymobile_user"
    }
}
