package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The search settings, kept in the "search" preferences.
 */
class SearchPreferenceRepository(private val preference: Preference) {

    /** Whether the voice search answers aloud; on until the user turns it off. */
    val isVoiceEnabled: Boolean
        get() = preference.getBoolean(KEY_VOICE, true)

    /** Whether the search shortcut promotion is to be offered (off until turned on). */
    fun isSearchShortcutEnabled(): Boolean = preference.getBoolean(KEY_SEARCH_SHORTCUT, false)

    /** Whether the pin widget promotion was shown already. */
    fun isPinWidgetPromotionShown(): Boolean = preference.getBoolean(KEY_PIN_WIDGET_SHOWN, false)

    fun setPinWidgetPromotionShown() = preference.putBoolean(KEY_PIN_WIDGET_SHOWN, true)

    /** The camera search terms version the user accepted (-1: none). */
    var acceptedPermissionVersion: Int
        get() = preference.getInt(KEY_CAMERA_PERMISSION_VERSION, -1)
        set(value) = preference.putInt(KEY_CAMERA_PERMISSION_VERSION, value)

    companion object {
        const val NAME = "search"
        private const val KEY_VOICE = "voice"
        private const val KEY_SEARCH_SHORTCUT = "search_shortcut"
        private const val KEY_CAMERA_PERMISSION_VERSION = "camera_permission_version"
        private const val KEY_PIN_WIDGET_SHOWN = "pin_widget_promotion_shown"
    }
}
