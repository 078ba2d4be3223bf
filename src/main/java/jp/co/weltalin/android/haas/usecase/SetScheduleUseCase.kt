/*
 * Enqueues, from a background CoroutineWorker, a two-step WorkManager chain: a force-stop check
 * built for the schedule feature, then the schedule-setting worker. The work runs on the IO
 * dispatcher, and the only state it touches is the WorkManager instance.
 */
package jp.co.weltalin.android.haas.usecase

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.model.OnetimeWorkRequestInfo
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.worker.CheckForceStopWorker
import jp.co.weltalin.android.haas.worker.SetScheduleWorker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("JoinDeclarationAndAssignment")
internal class SetScheduleUseCase(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    private val workManager = WorkManager.getInstance(appContext)

    override suspend fun doWork(): ListenableWorker.Result = withContext(Dispatchers.IO) {
        // REPLACE cancels any chain still pending under the SET_SCHEDULE name, so repeated runs
        // leave only the newest one. SetScheduleWorker runs only after the check request succeeds.
        workManager.beginUniqueWork(
            OnetimeWorkRequestInfo.SET_SCHEDULE.uniqueWorkName,
            ExistingWorkPolicy.REPLACE,
            CheckForceStopWorker.getWorkRequest(
                FEATURE_TYPES,
                SERVICE_TYPE
            )
        ).then(SetScheduleWorker.workRequest).enqueue()

        // Success is reported as soon as the chain is enqueued. The outcome of the chained work is
        // not awaited here.
        ListenableWorker.Result.success()
    }

    companion object {
        private val TAG = SetScheduleUseCase::class.java.simpleName

        private val FEATURE_TYPES = arrayOf(FeatureType.SCHEDULE)
        private val SERVICE_TYPE = ServiceType.SetSchedule
    }
}
