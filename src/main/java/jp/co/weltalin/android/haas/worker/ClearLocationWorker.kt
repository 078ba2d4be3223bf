/*
 * Runs ClearLocationUseCase once on the IO dispatcher, passing it the application context and a
 * HaasSdkState. The use case uses that state to report status.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.ClearLocationUseCase
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ClearLocationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "ClearLocationWorker"

        internal fun getWorkRequest(): OneTimeWorkRequest {
            return OneTimeWorkRequestBuilder<ClearLocationWorker>().build()
        }
    }

    /**
     * The service type is fixed here rather than read from input data, because getWorkRequest sets
     * no input.
     */
    private val state = HaasSdkState(ServiceType.PredictEdgeWorker, HaasJobScheduler.stateListener)

    private fun getClearLocationUseCase() = ClearLocationUseCase(
        applicationContext,
        state,
    )

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        SdkLog.debug(TAG, "doWork.")
        // An exception thrown here leaves doWork, and WorkManager then treats the work as failed.
        // The success result is only reached after execute returns.
        getClearLocationUseCase().execute(Unit)
        SdkLog.debug(TAG, "doWork finished.")
        Result.success()
    }
}
