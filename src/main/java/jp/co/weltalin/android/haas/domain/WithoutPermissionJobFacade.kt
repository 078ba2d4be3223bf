/*
 * Keeps the periodic USER_BASIC_INFO job in line with the device: schedule() enqueues it through
 * the inherited WorkFacade helpers when hasN() holds, and cancels it otherwise.
 */
package jp.co.weltalin.android.haas.domain

import android.content.Context

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.model.PeriodicWorkRequestInfo

/**
 * 権限がなくても機能するジョブの管理用クラス
 */
internal class WithoutPermissionJobFacade(context: Context) : WorkFacade(context) {

    /**
     * ユーザー情報を取得するジョブが必要かどうか判断する
     */
    private fun needSchedule(): Boolean {
        // The decision depends only on hasN(); no granted permission is checked.
        return hasN()
    }

    /**
     * 権限不要で情報を収集するジョブをスケジュールする
     */
    internal fun schedule() {
        // Cancelling by unique name when the condition fails removes any job left enqueued from an
        // earlier call.
        if (!needSchedule()) {
            SdkLog.debug(TAG, "cancel")
            cancelJob(PeriodicWorkRequestInfo.USER_BASIC_INFO)
            return
        }
        SdkLog.debug(TAG, "schedule")
        schedulePeriodicWork(PeriodicWorkRequestInfo.USER_BASIC_INFO)
    }
}
