package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * The review prompt's state, kept in the "review" preferences: once the user has answered one of
 * its dialogs it is not offered again.
 */
class ReviewPreferenceRepository(private val preference: Preference) {

    fun isSuppressed(): Boolean = preference.getBoolean(KEY_SUPPRESSED, false)

    fun setSuppressed(suppressed: Boolean) = preference.putBoolean(KEY_SUPPRESSED, suppressed)

    /** When the home was last launched. */
    fun saveLaunchTime(time: Long) = preference.putLong(KEY_LAUNCH_TIME, time)

    fun getLaunchTime(): Long = preference.getLong(KEY_LAUNCH_TIME, 0L)

    fun getLaunchCount(): Int = preference.getInt(KEY_LAUNCH_COUNT, 0)

    fun setLaunchCount(count: Int) = preference.putInt(KEY_LAUNCH_COUNT, count)

    companion object {
        const val NAME = "review"
        private const val KEY_SUPPRESSED = "suppressed"
        private const val KEY_LAUNCH_TIME = "launch_time"
        private const val KEY_LAUNCH_COUNT = "launch_count"
    }
}
