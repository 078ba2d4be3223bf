package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The app indexing of the search categories' pages, in the "indexing" preferences: pending until a
 * category's results page is opened in the browser from outside, then enabled.
 */
class IndexingPreference(private val preference: Preference) {

    var isPending: Boolean
        get() = preference.getBoolean(KEY_PENDING, true)
        set(value) = preference.putBoolean(KEY_PENDING, value)

    var isEnabled: Boolean
        get() = preference.getBoolean(KEY_ENABLED, false)
        set(value) = preference.putBoolean(KEY_ENABLED, value)

    companion object {
        const val NAME = "indexing"
        private const val KEY_PENDING = "category_pending"
        private const val KEY_ENABLED = "enabled"
    }
}
