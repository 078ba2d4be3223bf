package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The review prompt's state, kept in the "review" preferences: once the user has answered one of
 * its dialogs it is not offered again.
 */
class ReviewPreferenceRepository(private val preference: Preference) {

    fun isSuppressed(): Boolean = preference.getBoolean(KEY_SUPPRESSED, false)

    fun setSuppressed(suppressed: Boolean) = preference.putBoolean(KEY_SUPPRESSED, suppressed)

    companion object {
        const val NAME = "review"
        private const val KEY_SUPPRESSED = "suppressed"
    }
}
