/*
 * Enqueues a three-step chain of workers and then reports success. The chain checks force-stop for
 * the SV feature, then checks location opt-in, then saves a point. A failed check makes
 * WorkManager fail the point save that depends on it.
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
import jp.co.weltalin.android.haas.worker.SavePointWorker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 地点保存処理のタスクをまとめる場所
 *
 * @param appContext アプリケーションのContext
 * @param workerParams Workerへのパラメータ
 */
internal class SavePointUseCase(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val workManager = WorkManager.getInstance(appContext)

    override suspend fun doWork(): Result {
        withContext(Dispatchers.IO) {
            // REPLACE cancels any unfinished chain under the same unique name, so back-to-back
            // runs leave only the latest chain queued.
            workManager.beginUniqueWork(
                OnetimeWorkRequestInfo.SAVE_POINT.uniqueWorkName,
                ExistingWorkPolicy.REPLACE,
                CheckForceStopWorker.getWorkRequest(FEATURE_TYPES, SERVICE_TYPE)
            ).then(CheckLocationOptInWorker.getWorkRequest(SERVICE_TYPE))
                .then(
                    // 地点の保存
                    SavePointWorker.getWorkRequest()
                )
                .enqueue()
        }
        // Success is returned right after queuing, before any of the chained workers has run.
        return Result.success()
    }

    companion object {
        private val TAG: String = "SavePointUseCase"
        /**
         * Only the SV feature is checked for force-stop in this chain.
         */
        private val FEATURE_TYPES: Array<FeatureType> = arrayOf(FeatureType.SV)
        private val SERVICE_TYPE: ServiceType = ServiceType.SavePointWorker
    }
}
