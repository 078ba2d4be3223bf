/*
 * Runs as a WorkManager worker that enqueues one unique chain ending in SendHaasLocationWorker and
 * then reports success at once. The chain runs CheckForceStopWorker with the HAAS feature type,
 * then CheckLocationOptInWorker, then the send worker, and each step starts only after the one
 * before it succeeds.
 */
package jp.co.weltalin.android.haas.usecase

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.model.OnetimeWorkRequestInfo
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.worker.CheckForceStopWorker
import jp.co.weltalin.android.haas.worker.CheckLocationOptInWorker
import jp.co.weltalin.android.haas.worker.SendHaasLocationWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Send Haas Location Use Case
 */
class SendHaasLocationUseCase(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    private val workManager: WorkManager

    companion object {
        private const val TAG = "SendHaasLocationUseCase"
        private val FEATURE_TYPES = arrayOf(FeatureType.HAAS)
        private val SERVICE_TYPE = ServiceType.SendLocationWorker
    }

    init {
        this.workManager = WorkManager.getInstance(appContext)
    }

    /**
     * enqueue work request to send HaasLocation
     *
     * @return Result.success
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // With REPLACE, a new run cancels any pending or running chain under this name, so only
        // the latest request proceeds.
        workManager.beginUniqueWork(
            OnetimeWorkRequestInfo.SEND_HAAS_LOCATION.uniqueWorkName,
            ExistingWorkPolicy.REPLACE,
            CheckForceStopWorker.getWorkRequest(FEATURE_TYPES, SERVICE_TYPE)
        )
            .then(CheckLocationOptInWorker.getWorkRequest(SERVICE_TYPE))
            .then(SendHaasLocationWorker.workRequest)
            .enqueue()
        // Returned as soon as the chain is enqueued, so a later failure inside the chain does not
        // change this worker's result.
        return@withContext Result.success()
    }
}
