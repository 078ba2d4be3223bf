package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * How many times each tutorial balloon was shown (keyed by the balloon's hash), kept in the
 * "tutorial_balloon" preferences as `key:count` pairs.
 */
class TutorialBalloonPreferenceRepository(private val preference: Preference) {

    val showCounts: Map<Int, Int>
        get() = preference.getString(KEY_SHOW_COUNTS, null).orEmpty().split(",").mapNotNull { entry ->
            val (key, count) = entry.split(":").takeIf { it.size == 2 } ?: return@mapNotNull null
            key.toIntOrNull()?.let { k -> count.toIntOrNull()?.let { k to it } }
        }.toMap()

    /** The balloon of [key] was shown once more. */
    fun saveShownBalloon(key: Int) = saveCount(key, (showCounts[key] ?: 0) + 1)

    /** The balloon of [key] was tapped: it counts as shown its last time. */
    fun saveClickedBalloon(key: Int) = saveCount(key, maxOf(showCounts[key] ?: 0, MAX_SHOW_COUNT))

    private fun saveCount(key: Int, count: Int) =
        preference.putString(KEY_SHOW_COUNTS, (showCounts + (key to count)).entries.joinToString(",") { "${it.key}:${it.value}" })

    companion object {
        const val NAME = "tutorial_balloon"
        private const val KEY_SHOW_COUNTS = "show_counts"
        /** A balloon is shown until it has been shown this often (TutorialBalloonPromotion). */
        const val MAX_SHOW_COUNT = 3
    }
}
