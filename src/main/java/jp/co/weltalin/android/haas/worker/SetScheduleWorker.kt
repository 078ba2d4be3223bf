package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.domain.HaasSelector
import jp.co.weltalin.android.haas.domain.SensorSelector
import jp.co.weltalin.android.haas.domain.SetScheduleUseCase
import jp.co.weltalin.android.haas.domain.SetScheduleUseCaseParameter
import jp.co.weltalin.android.haas.domain.StoreVisitSelector
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.isStopped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetScheduleWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    private val setScheduleUseCase = SetScheduleUseCase(appContext)

    /**
     * Runs on Dispatchers.IO so the use case's blocking work stays off the main thread.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        SdkLog.debug(TAG, "doWork.")

        // A forced stop still returns success, so WorkManager treats this run as done and does not
        // retry it.
        if (inputData.isStopped(FeatureType.SCHEDULE)) {
            SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
            return@withContext Result.success()
        }

        setScheduleUseCase.execute(
            SetScheduleUseCaseParameter(
                storeVisitSelector = StoreVisitSelector(),
                haasSelector = HaasSelector(),
                sensorSelector = SensorSelector()
            )
        )

        SdkLog.debug(TAG, "doWork finished.")
        return@withContext Result.success()
    }

    companion object {
        private const val TAG = "SetScheduleWorker"

        /**
         * A new request is built on every access, so each enqueue gets its own work id.
         */
        internal val workRequest: OneTimeWorkRequest
            get() = OneTimeWorkRequestBuilder<SetScheduleWorker>().build()
    }
}
