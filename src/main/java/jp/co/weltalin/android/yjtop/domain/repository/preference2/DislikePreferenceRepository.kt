package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The all tab's "not interested" choices ("dislike" preferences): the disliked contents' ids (the
 * latest [MAX_SIZE]), whether the user was told of the dislike update, and the special mode.
 */
class DislikePreferenceRepository(private val preference: Preference) {

    fun dislikedContentIds(): List<String> =
        preference.getString(KEY_IDS, null)?.split(SEPARATOR)?.filter { it.isNotEmpty() }.orEmpty()

    fun addDislike(contentId: String) =
        preference.putString(KEY_IDS, (dislikedContentIds() - contentId + contentId).takeLast(MAX_SIZE).joinToString(SEPARATOR))

    fun removeDislike(contentId: String) =
        preference.putString(KEY_IDS, (dislikedContentIds() - contentId).joinToString(SEPARATOR))

    fun isUpdateNotified(): Boolean = preference.getBoolean(KEY_UPDATE_NOTIFIED, false)

    fun notifyUpdated() = preference.putBoolean(KEY_UPDATE_NOTIFIED, true)

    fun isSpecialMode(): Boolean = preference.getBoolean(KEY_SPECIAL_MODE, false)

    companion object {
        const val NAME = "dislike"
        const val MAX_SIZE = 100
        private const val KEY_IDS = "disliked_content_ids"
        private const val KEY_UPDATE_NOTIFIED = "update_notified"
        private const val KEY_SPECIAL_MODE = "special_mode"
        private const val SEPARATOR = ","
    }
}
