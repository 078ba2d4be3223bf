package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.isStopped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveSvLocationGeofenceWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // Only the version check and the stop flag are evaluated here, and success is returned
        // whenever both pass.
        return withContext(Dispatchers.IO) {
            SdkLog.debug(TAG, "doWork.")
            if (!hasN()) {
                SdkLog.debug(TAG, "os version <= 6")
                // This is checked before the stop flag, so failure is returned even when stopping
                // was requested.
                return@withContext Result.failure()
            }

            val isStopped = inputData.isStopped(FeatureType.SV_GEOFENCE)
            if (isStopped) {
                SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
                // Success rather than failure, so a forced stop does not trigger a retry.
                return@withContext Result.success()
            }

            SdkLog.debug(TAG, "doWork finished.")
            return@withContext Result.success()
        }
    }

    companion object {
        private const val TAG = "SaveSvLocationGeofenceWorker"
        internal val workRequest: OneTimeWorkRequest get() = OneTimeWorkRequest.Builder(SaveSvLocationGeofenceWorker::class.java).build()
    }
}
