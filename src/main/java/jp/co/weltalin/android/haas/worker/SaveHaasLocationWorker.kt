/*
 * Runs the HAAS location save use case as WorkManager work on Dispatchers.IO and passes each item
 * it emits to predictEdge with LocationSource.HaasLocation. Before saving, doWork checks hasN()
 * and then the force-stop flag in its input data. A force stop ends with success rather than
 * failure. The use case is built anew from the worker's state object, which reports to
 * HaasJobScheduler.stateListener.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.location.domain.SaveHaasLocationUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.isStopped
import jp.co.weltalin.android.haas.util.predictEdge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveHaasLocationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    companion object {
        private const val TAG = "SaveHaasLocationWorker"
        /**
         * Each read of this getter builds a new request with no input data attached.
         */
        internal val workRequest: OneTimeWorkRequest
            get() = OneTimeWorkRequest.Builder(SaveHaasLocationWorker::class.java).build()
    }

    private val state =
        HaasSdkState(ServiceType.SaveHaasLocationWorker, HaasJobScheduler.stateListener)

    /**
     * The getter creates a new use case on every access, and each one shares this worker's state
     * instance.
     */
    private val saveHaasLocationUseCase: SaveHaasLocationUseCase
        get() = SaveHaasLocationUseCase(context = applicationContext, state = state)

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            SdkLog.debug(TAG, "doWork.")
            // When hasN() is false, nothing is saved and the work ends through Result.failure().
            if (!hasN()) {
                SdkLog.debug(TAG, "os version <= 6")
                return@withContext Result.failure()
            }

            // 強制停止フラグの確認
            if (inputData.isStopped(FeatureType.HAAS)) {
                SdkLog.debug(
                    TAG,
                    "'Force stop' flag. Processing skipped."
                )
                return@withContext Result.success()
            }

            // collect suspends until the flow completes, so success is returned only after every
            // emitted item has gone through predictEdge. An exception from the use case or from
            // predictEdge propagates out of doWork.
            saveHaasLocationUseCase.execute(Unit).collect {
                it.predictEdge(applicationContext, LocationSource.HaasLocation)
            }

            SdkLog.debug(TAG, "doWork finished.")
            Result.success()
        }
    }
}
