/*
 * Serves the stored force-stop response only while the last check is at most one hour old, so
 * callers hit the network at most about once an hour.
 */
package jp.co.weltalin.android.haas.data.repository

import android.content.Context
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.data.ForceStopApiResponse
import jp.co.weltalin.android.haas.data.SdkPreferences

internal class LocalForceStopDataSource(
    val context: Context
) {
    private val preferences = SdkPreferences(context)

    fun get(): ForceStopApiResponse? {
        val diff = System.currentTimeMillis() - preferences.lastForceStopCheckedTime
        // For example, a check 30 minutes ago gives a diff of 1,800,000 ms, which is within
        // 3,600,000 ms, so the cached JSON is returned. A check 2 hours ago gives null.
        if (diff <= TIMEOUT_FORCE_STOP_CHECK) {
            return preferences.getForceStopJson()
        }
        return null // Need to check the server.
    }

    companion object {
        private val TIMEOUT_FORCE_STOP_CHECK = TimeUnit.HOURS.toMillis(1)
    }
}
