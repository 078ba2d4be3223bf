/*
 * Each stored value has one getter and one setter, and every call goes straight to the Preference,
 * so nothing is cached. Callers keep related values, such as the report count and the last report
 * time, in step themselves.
 */
package jp.co.weltalin.android.yjtop.domain.repository.preference2

/**
 * What the Adjust service keeps across restarts ("adjust" preferences): the daily new-session report
 * state and a push token waiting to be handed to Adjust.
 */
class AdjustPreference(private val preference: Preference) {

    /**
     * False until set, so a fresh install has not reached the limit.
     */
    fun isLimitReached(): Boolean = preference.getBoolean(KEY_LIMIT_REACHED, false)

    fun setLimitReached(reached: Boolean) = preference.putBoolean(KEY_LIMIT_REACHED, reached)

    /**
     * 0 means that no report has been recorded yet.
     */
    fun getLastReportTime(): Long = preference.getLong(KEY_LAST_REPORT_TIME, 0L)

    fun setLastReportTime(time: Long) = preference.putLong(KEY_LAST_REPORT_TIME, time)

    /**
     * Nothing here resets the count when the report time changes; callers set it back themselves.
     */
    fun getReportCount(): Int = preference.getInt(KEY_REPORT_COUNT, 0)

    fun setReportCount(count: Int) = preference.putInt(KEY_REPORT_COUNT, count)

    fun getFirstLaunchTime(): Long = preference.getLong(KEY_FIRST_LAUNCH_TIME, 0L)

    fun setFirstLaunchTime(time: Long) = preference.putLong(KEY_FIRST_LAUNCH_TIME, time)

    /**
     * Empty when no token is waiting.
     */
    fun getPendingPushToken(): String = preference.getString(KEY_PENDING_PUSH_TOKEN, "").orEmpty()

    fun setPendingPushToken(token: String) = preference.putString(KEY_PENDING_PUSH_TOKEN, token)

    companion object {
        const val NAME = "adjust"
        private const val KEY_LIMIT_REACHED = "limit_reached"
        private const val KEY_LAST_REPORT_TIME = "last_report_time"
        private const val KEY_REPORT_COUNT = "report_count"
        private const val KEY_FIRST_LAUNCH_TIME = "first_launch_time"
        private const val KEY_PENDING_PUSH_TOKEN = "pending_push_token"
    }
}
