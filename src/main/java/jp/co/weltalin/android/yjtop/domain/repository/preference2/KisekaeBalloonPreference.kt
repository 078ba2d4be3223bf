package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * Whether the kisekae (theme) balloon is shown, in the "kisekae_balloon" preferences: on until the
 * user closes a balloon that has not expired. The personal contents ask for it ("skin balloon").
 * It also keeps the last balloon shown and the ones closed, and reads from [kisekae] whether a newly
 * applied theme is still to be taken by the home.
 */
class KisekaeBalloonPreference(private val preference: Preference, private val kisekae: KisekaePreferenceRepository) {

    val isEnabled: Boolean
        get() = preference.getBoolean(KEY_ENABLED, true)

    fun setBalloonEnabled(enabled: Boolean) = preference.putBoolean(KEY_ENABLED, enabled)

    /** The balloon [balloonId] (of an expired skin when [expired]) was shown. */
    fun saveShown(expired: Boolean, balloonId: String) = preference.putString(KEY_LAST_BALLOON_ID, balloonId)

    fun getLastBalloonId(): String = preference.getString(KEY_LAST_BALLOON_ID, null).orEmpty()

    /** The balloon [balloonId] was closed (by its close button or a tap): it is not shown again. */
    fun saveClosed(expired: Boolean, balloonId: String) = preference.putBoolean(KEY_CLOSED + balloonId, true)

    fun isClosed(balloonId: String): Boolean = preference.getBoolean(KEY_CLOSED + balloonId, false)

    /** A theme was applied (the theme download) that the home has not taken yet. */
    fun needsThemeUpdate(): Boolean = kisekae.isThemeChanged()

    companion object {
        const val NAME = "kisekae_balloon"
        private const val KEY_ENABLED = "balloon_enabled"
        private const val KEY_LAST_BALLOON_ID = "last_balloon_id"
        private const val KEY_CLOSED = "closed_"
    }
}
