/*
 * Runs polygon prediction as a one-off background job. doWork moves onto the IO dispatcher and
 * fails when hasN() is false. It ends with success and no work when the input data marks
 * FeatureType.SV_POLYGON as stopped. Otherwise it reads an access token through the application
 * context, wraps it in PredictPolygonUseCaseParameter, and runs a PredictPolygonUseCase. That use
 * case is built from the worker's HaasSdkState and a new HaasSdkSvPolygonState tied to the
 * scheduler's polygonLogListener. Both checks come before the token is read, so a stopped or
 * rejected run never reads it.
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
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import jp.co.weltalin.android.haas.util.isStopped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * ポリゴン予測を実行するWorker
 */
internal class PredictPolygonWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Built with the same ServiceType and stateListener as the area worker's state field.
     */
    private val state = HaasSdkState(ServiceType.PredictEdgeWorker,
        HaasJobScheduler.stateListener)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        SdkLog.debug(TAG, "doWork.")

        // OS チェック
        if (!hasN()) {
            SdkLog.debug(TAG, "os version <= 6")
            // failure() tells WorkManager that this one-off request has ended unsuccessfully, and
            // it is not retried.
            return@withContext Result.failure()
        }

        // フラグチェック
        if (inputData.isStopped(FeatureType.SV_POLYGON)) {
            SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
            return@withContext Result.success()
        }

        // アクセストークン取得
        val accessToken = getAccessToken(applicationContext)
        val param = PredictPolygonUseCaseParameter(accessToken)

        // UseCaseのインスタンス生成
        val ppuc = getPredictPolygonUseCase()

        ppuc.execute(param)

        SdkLog.debug(TAG, "doWork finished.")
        Result.success()
    }

    private fun getPolygonState(): HaasSdkSvPolygonState {
        return HaasSdkSvPolygonState(HaasJobScheduler.polygonLogListener)
    }

    private fun getPredictPolygonUseCase(): PredictPolygonUseCase {
        return PredictPolygonUseCase(applicationContext,
            state,
            getPolygonState(),
        )
    }

    companion object {
        private val TAG = PredictPolygonWorker::class.java.simpleName

        /**
         * Each call builds a new request with default settings; no input data is set here.
         */
        internal fun getWorkRequest(): OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(PredictPolygonWorker::class.java).build()
    }
}
