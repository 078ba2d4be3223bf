package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The search settings, kept in the "search" preferences.
 */
class SearchPreferenceRepository(private val preference: Preference) {

    /** Whether the voice search answers aloud; on until the user turns it off. */
    val isVoiceEnabled: Boolean
        get() = preference.getBoolean(KEY_VOICE, true)

    companion object {
        const val NAME = "search"
        private const val KEY_VOICE = "voice"
    }
}
