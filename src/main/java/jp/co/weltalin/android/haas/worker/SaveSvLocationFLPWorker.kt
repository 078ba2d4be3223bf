package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.SaveSvLocationUseCase
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.isStopped
import jp.co.weltalin.android.haas.util.predictEdge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveSvLocationFLPWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    private val state: HaasSdkState =
        HaasSdkState(ServiceType.SaveSvLocationWorker, HaasJobScheduler.stateListener)

    /**
     * This is a getter, so each access builds a new use case bound to the same state.
     */
    private val saveSvLocationUseCase: SaveSvLocationUseCase
        get() = SaveSvLocationUseCase(applicationContext, state)

    // バックグラウンドで位置情報を保存
    override suspend fun doWork(): Result {
        // The checks and the flow collection all run on Dispatchers.IO rather than the worker's
        // default dispatcher.
        return withContext(Dispatchers.IO) {
            SdkLog.debug(TAG, "doWork.")
            if (!hasN()) {
                SdkLog.debug(TAG, "os version <= 6")
                // failure() ends this work without a retry, unlike the forced stop below, which
                // reports success.
                return@withContext Result.failure()
            }

            val isStopped = inputData.isStopped(FeatureType.SV_LOCATION)
            if (isStopped) {
                SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
                return@withContext Result.success()
            }

            // Suspends until the flow completes, and each entity goes to predictEdge in emission
            // order, tagged as SvLocation.
            saveSvLocationUseCase.execute(Unit).collect { entity ->
                predictEdge(entity, applicationContext, LocationSource.SvLocation)
            }

            SdkLog.debug(TAG, "doWork finished.")
            return@withContext Result.success()
        }
    }

    companion object {
        private const val TAG = "SaveSvLocationFLPWorker"

        /**
         * This is a getter, so every read builds a fresh request with no constraints.
         */
        internal val workRequest: OneTimeWorkRequest get() = OneTimeWorkRequest.Builder(SaveSvLocationFLPWorker::class.java).build()
    }
}
