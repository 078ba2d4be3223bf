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

    /** Whether the camera search tutorial was closed once. */
    var isTutorialShown: Boolean
        get() = preference.getBoolean(KEY_CAMERA_TUTORIAL, false)
        set(value) = preference.putBoolean(KEY_CAMERA_TUTORIAL, value)

    /** Whether the search screen shows suggestions, the history, the clipboard text and the pickup ranking (each on until turned off). */
    fun isSuggestEnabled(): Boolean = preference.getBoolean(KEY_SUGGEST, true)

    fun isHistoryEnabled(): Boolean = preference.getBoolean(KEY_HISTORY, true)

    fun setSuggestEnabled(enabled: Boolean) = preference.putBoolean(KEY_SUGGEST, enabled)

    fun setHistoryEnabled(enabled: Boolean) = preference.putBoolean(KEY_HISTORY, enabled)

    /** The search settings screen's other switches: remember searches, delete history on exit, recommended words (each on until turned off). */
    fun isRememberEnabled(): Boolean = preference.getBoolean(KEY_REMEMBER, true)

    fun setRememberEnabled(enabled: Boolean) = preference.putBoolean(KEY_REMEMBER, enabled)

    fun isDeleteEnabled(): Boolean = preference.getBoolean(KEY_DELETE, true)

    fun setDeleteEnabled(enabled: Boolean) = preference.putBoolean(KEY_DELETE, enabled)

    fun isRecommendEnabled(): Boolean = preference.getBoolean(KEY_RECOMMEND, true)

    fun setRecommendEnabled(enabled: Boolean) = preference.putBoolean(KEY_RECOMMEND, enabled)

    fun isClipboardEnabled(): Boolean = preference.getBoolean(KEY_CLIPBOARD, true)

    /** How often the select-and-search popup was offered outside in-app pages (its first three are red). */
    var showCount: Int
        get() = preference.getInt(KEY_SELECT_SEARCH_SHOW_COUNT, 0)
        set(value) = preference.putInt(KEY_SELECT_SEARCH_SHOW_COUNT, value)

    fun isPickupRankingEnabled(): Boolean = preference.getBoolean(KEY_PICKUP_RANKING, true)

    /** The search session the history index counts in (hash of its id; 0: none yet), and that index. */
    fun sessionHash(): Int = preference.getInt(KEY_SESSION_HASH, 0)

    fun saveSessionHash(hash: Int) = preference.putInt(KEY_SESSION_HASH, hash)

    fun historyIndex(): Int = preference.getInt(KEY_HISTORY_INDEX, 0)

    fun saveHistoryIndex(index: Int) = preference.putInt(KEY_HISTORY_INDEX, index)

    companion object {
        private const val KEY_CAMERA_TUTORIAL = "camera_search_tutorial_shown"
        const val NAME = "search"
        private const val KEY_VOICE = "voice"
        private const val KEY_SEARCH_SHORTCUT = "search_shortcut"
        private const val KEY_CAMERA_PERMISSION_VERSION = "camera_permission_version"
        private const val KEY_SUGGEST = "suggest"
        private const val KEY_HISTORY = "history"
        private const val KEY_CLIPBOARD = "clipboard"
        private const val KEY_SELECT_SEARCH_SHOW_COUNT = "select_search_show_count"
        private const val KEY_REMEMBER = "remember"
        private const val KEY_DELETE = "delete"
        private const val KEY_RECOMMEND = "recommend"
        private const val KEY_PICKUP_RANKING = "pickup_ranking"
        private const val KEY_SESSION_HASH = "session_hash"
        private const val KEY_HISTORY_INDEX = "history_index"
        private const val KEY_PIN_WIDGET_SHOWN = "pin_widget_promotion_shown"
    }
}
