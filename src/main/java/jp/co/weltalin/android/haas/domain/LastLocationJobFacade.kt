/*
 * Keeps the periodic last-location send job in line with login state and launch options.
 * `schedule` asks `needSchedule` whether the job should exist, then either cancels or schedules
 * `SEND_LAST_LOCATION` work through the inherited `WorkFacade` helpers.
 */
package jp.co.weltalin.android.haas.domain

import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.model.PeriodicWorkRequestInfo

internal class LastLocationJobFacade(
    context: Context
) : WorkFacade(context) {
    /**
     * True only when logged in and `lastLocationSendEnabled` equals `ENABLED`; any other option
     * value counts as off.
     */
    private fun needSchedule(isLoggedIn: Boolean, params: HaasJobScheduler.LaunchOptions): Boolean {
        return isLoggedIn &&
            params.lastLocationSendEnabled == HaasJobScheduler.LaunchOptions.ENABLED
    }

    internal fun schedule(isLoggedIn: Boolean, params: HaasJobScheduler.LaunchOptions) {
        val enableSchedule = needSchedule(isLoggedIn, params)
        if (!enableSchedule) {
            SdkLog.debug(TAG, "cancel")
            // Cancelling on the off path stops a job from an earlier call, and the return skips
            // scheduling.
            cancelJob(PeriodicWorkRequestInfo.SEND_LAST_LOCATION)
            return
        }
        SdkLog.debug(TAG, "schedule")
        schedulePeriodicWork(PeriodicWorkRequestInfo.SEND_LAST_LOCATION)
    }
}
