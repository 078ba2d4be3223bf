/*
 * Runs as a WorkManager worker that enqueues one unique chain ending in SendPointWorker and then
 * reports success. The chain runs CheckForceStopWorker with the SV feature type, then
 * CheckLocationOptInWorker, then the send worker, which is built from this worker's own "option"
 * input.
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
import jp.co.weltalin.android.haas.worker.SendPointWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Send Point Use Case
 */
class SendPointUseCase(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    private val workManager: WorkManager

    companion object {
        private const val TAG = "SendPointUseCase"
        private val FEATURE_TYPES = arrayOf(FeatureType.SV)
        private val SERVICE_TYPE = ServiceType.SendPointWorker
    }

    init {
        this.workManager = WorkManager.getInstance(appContext)
    }

    /**
     * enqueue work request to send Point
     *
     * @return Result success
     */
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            // REPLACE cancels any earlier chain under the same unique name, so only the newest
            // option value reaches SendPointWorker.
            workManager.beginUniqueWork(
                OnetimeWorkRequestInfo.SEND_POINT.uniqueWorkName,
                ExistingWorkPolicy.REPLACE,
                CheckForceStopWorker.getWorkRequest(FEATURE_TYPES, SERVICE_TYPE)
            )
                .then(CheckLocationOptInWorker.getWorkRequest(SERVICE_TYPE))
                .then(SendPointWorker.getWorkRequest(inputData.getString("option")
                    ?: "{}"))
                .enqueue()
            // Reports success once the chain is enqueued, without waiting for the chain to finish.
            return@withContext Result.success()
        }
    }
}
