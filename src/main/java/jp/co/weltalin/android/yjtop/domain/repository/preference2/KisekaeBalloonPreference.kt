package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * Whether the kisekae (theme) balloon is shown, in the "kisekae_balloon" preferences: on until the
 * user closes a balloon that has not expired. The personal contents ask for it ("skin balloon").
 */
class KisekaeBalloonPreference(private val preference: Preference) {

    val isEnabled: Boolean
        get() = preference.getBoolean(KEY_ENABLED, true)

    fun setBalloonEnabled(enabled: Boolean) = preference.putBoolean(KEY_ENABLED, enabled)

    companion object {
        const val NAME = "kisekae_balloon"
        private const val KEY_ENABLED = "balloon_enabled"
    }
}
