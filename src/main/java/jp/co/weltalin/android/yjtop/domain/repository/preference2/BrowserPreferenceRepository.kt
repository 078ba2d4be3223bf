package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The browser's add-to-home (W2A) balloon in the "browser" preferences: the balloon offered last, how
 * many times it may be shown, and how many times it was. A newly offered balloon starts again at
 * zero; one shown as often as it may be counts as closed.
 */
class BrowserPreferenceRepository(private val preference: Preference) {

    fun saveViewCounts(id: String, viewCounts: Int) {
        if (preference.getString(KEY_BALLOON_ID, null) != id) {
            preference.putString(KEY_BALLOON_ID, id)
            preference.putInt(KEY_SHOWN, 0)
        }
        preference.putInt(KEY_VIEW_COUNTS, viewCounts)
    }

    fun isPromoBalloonClosed(): Boolean = preference.getInt(KEY_SHOWN, 0) >= preference.getInt(KEY_VIEW_COUNTS, 0)

    fun recordPromoBalloonShown() = preference.putInt(KEY_SHOWN, preference.getInt(KEY_SHOWN, 0) + 1)

    companion object {
        const val NAME = "browser"
        private const val KEY_BALLOON_ID = "w2a_balloon_id"
        private const val KEY_VIEW_COUNTS = "w2a_balloon_view_counts"
        private const val KEY_SHOWN = "w2a_balloon_shown"
    }
}
