/*
 * Runs as a WorkManager worker whose job is to enqueue two separate three-step chains, one ending
 * in SaveSvLocationFLPWorker and one in SaveSvLocationGeofenceWorker, then report success. Each
 * chain runs CheckForceStopWorker first, then CheckLocationOptInWorker, and WorkManager starts a
 * later step only after the earlier one succeeds.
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
import jp.co.weltalin.android.haas.worker.SaveSvLocationFLPWorker
import jp.co.weltalin.android.haas.worker.SaveSvLocationGeofenceWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Save SvLocation Use Case
 */
class SaveSvLocationUseCase(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    /**
     * Taken from the application context in init, so doWork can enqueue both chains on the same
     * WorkManager instance.
     */
    private val workManager: WorkManager

    companion object {
        private const val TAG = "SaveSvLocationUseCase"
        /**
         * The FLP and geofence chains give CheckForceStopWorker different feature arrays but share
         * SERVICE_TYPE.
         */
        private val FEATURE_TYPES_FLP = arrayOf(FeatureType.SV_LOCATION)
        private val FEATURE_TYPES_GEOFENCE = arrayOf(FeatureType.SV_GEOFENCE)
        private val SERVICE_TYPE = ServiceType.SaveSvLocationWorker
    }

    init {
        this.workManager = WorkManager.getInstance(appContext)
    }

    /**
     * enqueue work request to save SVLocation
     *
     * @return Result success
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // REPLACE cancels any chain still queued or running under the FLP unique name and starts
        // this one, so repeated runs leave at most one FLP chain.
        workManager.beginUniqueWork(
            OnetimeWorkRequestInfo.SAVE_SV_LOCATION_FLP.uniqueWorkName,
            ExistingWorkPolicy.REPLACE,
            CheckForceStopWorker.getWorkRequest(FEATURE_TYPES_FLP, SERVICE_TYPE)
        )
            .then(CheckLocationOptInWorker.getWorkRequest(SERVICE_TYPE))
            .then(SaveSvLocationFLPWorker.workRequest)
            .enqueue()
        // Uses a different unique name from the FLP chain, so replacing one chain never cancels
        // the other.
        workManager.beginUniqueWork(
            OnetimeWorkRequestInfo.SAVE_SV_LOCATION_GEOFENCE.uniqueWorkName,
            ExistingWorkPolicy.REPLACE,
            CheckForceStopWorker.getWorkRequest(FEATURE_TYPES_GEOFENCE, SERVICE_TYPE)
        )
            .then(CheckLocationOptInWorker.getWorkRequest(SERVICE_TYPE))
            .then(SaveSvLocationGeofenceWorker.workRequest)
            .enqueue()
        // Success only means both chains were enqueued; their outcomes are not awaited.
        return@withContext Result.success()
    }
}
