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

    companion object {
        const val NAME = "tutorial_balloon"
        private const val KEY_SHOW_COUNTS = "show_counts"
    }
}
