/*
 * Runs area prediction as a one-off background job. doWork moves onto the IO dispatcher and
 * returns failure when hasN() is false. It returns success without doing any work when the input
 * data marks FeatureType.SV_AREA as stopped. Otherwise it builds a PredictAreaUseCase and runs it
 * with Unit. The use case receives the worker's HaasSdkState, which is tied to the scheduler's
 * shared stateListener, plus a new HaasSdkSvAreaState tied to the scheduler's areaLogListener.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.predict.area.HaasSdkSvAreaState
import jp.co.weltalin.android.haas.storevisit.predict.area.domain.PredictAreaUseCase
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.isStopped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * エリア予測を実行するWorker
 */
internal class PredictAreaWorker(appContext: Context, workerParams: WorkerParameters)
    : CoroutineWorker(appContext, workerParams) {

    /**
     * Created once per worker instance and handed to the use case, so the use case works against a
     * state object tied to the listener held by HaasJobScheduler.
     */
    private val state = HaasSdkState(ServiceType.PredictEdgeWorker,
        HaasJobScheduler.stateListener)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        SdkLog.debug(TAG, "doWork.")

        // OS チェック
        if (!hasN()) {
            SdkLog.debug(TAG, "os version <= 6")
            return@withContext Result.failure()
        }

        // フラグ判定
        if (inputData.isStopped(FeatureType.SV_AREA)) {
            SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
            return@withContext Result.success()
        }

        val pauc = getPredictAreaUseCase()
        pauc.execute(Unit)

        SdkLog.debug(TAG, "doWork finished.")
        Result.success()
    }

    private fun getAreaState(): HaasSdkSvAreaState {
        return HaasSdkSvAreaState(HaasJobScheduler.areaLogListener)
    }

    private fun getPredictAreaUseCase(): PredictAreaUseCase {
        return PredictAreaUseCase(applicationContext,
            state,
            getAreaState(),
        )
    }

    companion object {
        private val TAG = PredictAreaWorker::class.java.simpleName

        /**
         * Each call builds a new request with default settings; no input data, constraints or tags
         * are set here.
         */
        internal fun getWorkRequest(): OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(PredictAreaWorker::class.java).build()
    }
}
