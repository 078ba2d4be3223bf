/*
 * Wraps WorkManager for periodic jobs described by PeriodicWorkRequestInfo. Scheduling, cancelling
 * and querying all use the same uniqueWorkName, so a job scheduled with one info must be cancelled
 * or checked with that same info.
 */
package jp.co.weltalin.android.haas.domain

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.model.PeriodicWorkRequestInfo

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.withContext

/**
 * WorkManager を利用したジョブをスケジュールするクラス
 */
internal abstract class WorkFacade(
    val context: Context,
    private val workManager: WorkManager = WorkManager.getInstance(context)
) {

    /**
     * Taken from the runtime subclass, so each facade logs under its own class name.
     */
    val TAG: String = this.javaClass.simpleName

    /**
     * スケジューリング済のジョブをキャンセルする
     */
    fun cancelJob(info: PeriodicWorkRequestInfo) {
        SdkLog.debug(TAG, "cancel Job. ${info.workerClass.simpleName}")
        workManager.cancelUniqueWork(info.uniqueWorkName)
    }

    /**
     * スケジューリング済の PeriodicWorkRequest があるかを返す
     *
     * cancel() を呼び出していても、status が CANCELLED となっているだけなので、その部分は除外して判定
     */
    suspend fun isWorkEnqueued(info: PeriodicWorkRequestInfo) =
        withContext(Dispatchers.IO) {
            try {
                val workInfo = workManager.getWorkInfosForUniqueWork(info.uniqueWorkName).await()
                // Any state other than CANCELLED counts as enqueued, and an empty list gives
                // false.
                workInfo.any { it.state != WorkInfo.State.CANCELLED }
            } catch (e: Exception) {
                // A failed query is reported as not enqueued.
                false
            }
        }

    /**
     * PeriodicWorkRequest をスケジュールする（既に UniqueWork があれば enqueue しない）
     */
    fun schedulePeriodicWork(
        info: PeriodicWorkRequestInfo,
        option: PeriodicWorkRequest.Builder.() -> Unit = {}
    ) {
        SdkLog.debug(TAG, "schedule PeriodicWork. ${info.workerClass.simpleName}")

        val builder = PeriodicWorkRequest.Builder(
            info.workerClass,
            info.intervalMillis, TimeUnit.MILLISECONDS
        )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(info.networkType)
                    .setRequiresBatteryNotLow(true)
                    .build()
            )
        // Runs after the default constraints are set, so the caller can override them before
        // build().
        option.invoke(builder)

        val request = builder.build()

        // KEEP leaves existing unfinished work under this name untouched, so repeated calls do not
        // reset the schedule, and a new interval only applies after cancelJob.
        workManager.enqueueUniquePeriodicWork(
            info.uniqueWorkName,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }
}
