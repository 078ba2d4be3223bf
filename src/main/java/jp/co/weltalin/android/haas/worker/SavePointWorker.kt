/*
 * Runs as a WorkManager job that, on the IO dispatcher, fetches an access token, passes it to
 * SavePointUseCase and forwards each item of the resulting flow to predictEdge tagged as
 * LocationSource.SvPoint. Work stops early in two cases: when hasN() is false the result is
 * failure, and when the input data carries the SV force-stop flag the result is success without
 * running the use case. The worker's HaasSdkState, tied to HaasJobScheduler.stateListener, is
 * handed to the use case it builds.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.storevisit.predict.logging.domain.SavePointUseCase
import jp.co.weltalin.android.haas.storevisit.predict.logging.domain.SavePointUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import jp.co.weltalin.android.haas.util.isStopped
import jp.co.weltalin.android.haas.util.predictEdge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get an access token and passing it to Point
 */
class SavePointWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val state: HaasSdkState = HaasSdkState(ServiceType.SavePointWorker, HaasJobScheduler.stateListener)

    /**
     * A getter, not a stored value: every read builds a new SavePointUseCase sharing this worker's
     * state, so doWork reads it once and keeps that instance.
     */
    private val savePointUseCase: SavePointUseCase
        get() = SavePointUseCase(
            context = applicationContext,
            state = state
        )

    override suspend fun doWork(): ListenableWorker.Result {
        return withContext(Dispatchers.IO) {
            SdkLog.debug(TAG, "doWork.")

            if (!hasN()) {
                SdkLog.debug(TAG, "os version <= 6")
                return@withContext ListenableWorker.Result.failure()
            }

            // 強制停止フラグチェック
            if (inputData.isStopped(FeatureType.SV)) {
                SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
                return@withContext ListenableWorker.Result.success()
            }

            val spuc = savePointUseCase
            val context = applicationContext
            // collect suspends until the flow completes, so the finish log and the success result
            // come only after every emitted item has gone through predictEdge.
            spuc.execute(
                SavePointUseCaseParameter(
                    accessToken = getAccessToken(context)
                )
            ).collect {
                predictEdge(it, applicationContext, LocationSource.SvPoint)
            }

            SdkLog.debug(TAG, "doWork finished.")
            ListenableWorker.Result.success()
        }
    }

    companion object {
        private const val TAG = "SavePointWorker"

        /**
         * Create work request for this worker.
         *
         * @return work request
         */
        internal fun getWorkRequest(): OneTimeWorkRequest {
            // The request is built with no constraints, backoff settings or input data.
            return OneTimeWorkRequest
                .Builder(SavePointWorker::class.java)
                .build()
        }
    }
}
