package jp.co.weltalin.android.yjtop.domain.repository.preference2

/** Whether the follow tab must reload (a follow changed elsewhere), kept in the "follow_stream" preferences. */
class FollowStreamPreferenceRepository(private val preference: Preference) {

    fun isFollowStreamRefreshNeeded(): Boolean = preference.getBoolean(KEY_REFRESH_NEEDED, false)

    fun setFollowStreamRefreshNeeded(needed: Boolean) = preference.putBoolean(KEY_REFRESH_NEEDED, needed)

    companion object {
        const val NAME = "follow_stream"
        private const val KEY_REFRESH_NEEDED = "refresh_needed"
    }
}
