package jp.co.weltalin.android.yjtop.domain.repository.preference2

import java.util.concurrent.TimeUnit

/**
 * What the home notices keep per notice id (puid), in the "home_notice" preferences: the end time
 * stored for a notice that keeps its data, and the notices the user hid. Each entry is kept for the
 * given number of days and is then read as absent.
 */
class HomeNoticePreferenceRepository(private val preference: Preference) {

    /** The stored end time (epoch seconds) of [puid]; 0 when none is stored. */
    fun getEndTime(puid: String): Long = if (isKept(KEY_END_TIME + puid)) preference.getLong(KEY_END_TIME + puid, 0L) else 0L

    fun saveEndTime(puid: String, endTime: Long, days: Int) {
        preference.putLong(KEY_END_TIME + puid, endTime)
        keep(KEY_END_TIME + puid, days)
    }

    fun isHidden(puid: String): Boolean = isKept(KEY_HIDDEN + puid) && preference.getBoolean(KEY_HIDDEN + puid, false)

    fun saveHidden(puid: String, days: Int) {
        preference.putBoolean(KEY_HIDDEN + puid, true)
        keep(KEY_HIDDEN + puid, days)
    }

    private fun keep(key: String, days: Int) =
        preference.putLong(key + SUFFIX_EXPIRES, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days.toLong()))

    private fun isKept(key: String): Boolean = System.currentTimeMillis() <= preference.getLong(key + SUFFIX_EXPIRES, 0L)

    companion object {
        const val NAME = "home_notice"
        private const val KEY_END_TIME = "end_time_"
        private const val KEY_HIDDEN = "hidden_"
        private const val SUFFIX_EXPIRES = "_expires"
    }
}
