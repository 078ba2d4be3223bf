package jp.co.weltalin.android.yjtop.domain.repository.preference2

/** Whether the follow tab must reload (a follow changed elsewhere), kept in the "follow_stream" preferences. */
class FollowStreamPreferenceRepository(private val preference: Preference) {

    fun isFollowStreamRefreshNeeded(): Boolean = preference.getBoolean(KEY_REFRESH_NEEDED, false)

    fun setFollowStreamRefreshNeeded(needed: Boolean) = preference.putBoolean(KEY_REFRESH_NEEDED, needed)

    /** The theme a logged-out user asked to follow from the follow tab, followed once the login is done (empty: none). */
    fun getViaLoginThemeId(): String = preference.getString(KEY_VIA_LOGIN_THEME_ID, "").orEmpty()

    fun setViaLoginThemeId(themeId: String) = preference.putString(KEY_VIA_LOGIN_THEME_ID, themeId)

    companion object {
        const val NAME = "follow_stream"
        private const val KEY_REFRESH_NEEDED = "refresh_needed"
        private const val KEY_VIA_LOGIN_THEME_ID = "via_login_theme_id"
    }
}
