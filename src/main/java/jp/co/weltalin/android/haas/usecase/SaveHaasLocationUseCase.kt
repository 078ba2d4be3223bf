/*
 * Enqueues a three-step chain of workers and then reports success. The chain checks force-stop for
 * the HAAS feature, then checks location opt-in, then saves the location for HaaS. A failed check
 * makes WorkManager fail the save that depends on it.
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
import jp.co.weltalin.android.haas.worker.SaveHaasLocationWorker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * HaaS用の位置情報保存処理のタスクをまとめる場所
 *
 * @param appContext アプリケーションのContext
 * @param workerParams Workerへのパラメータ
 */
internal class SaveHaasLocationUseCase(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val workManager = WorkManager.getInstance(appContext)

    override suspend fun doWork(): Result {
        withContext(Dispatchers.IO) {
            // REPLACE cancels any pending or running chain with the same unique name before this
            // one is queued, so only the newest request survives.
            workManager.beginUniqueWork(
                OnetimeWorkRequestInfo.SAVE_HAAS_LOCATION.uniqueWorkName,
                ExistingWorkPolicy.REPLACE,
                CheckForceStopWorker.getWorkRequest(FEATURE_TYPES, SERVICE_TYPE)
            ).then(CheckLocationOptInWorker.getWorkRequest(SERVICE_TYPE))
                // 位置情報保存処理
                .then(SaveHaasLocationWorker.workRequest)
                .enqueue()
        }
        // This worker's result does not depend on how the queued chain ends.
        return Result.success()
    }

    companion object {
        private val TAG: String = "SaveHaasLocationUseCase"
        /**
         * Only the HAAS feature is checked for force-stop here.
         */
        private val FEATURE_TYPES: Array<FeatureType> = arrayOf(FeatureType.HAAS)
        private val SERVICE_TYPE: ServiceType = ServiceType.SaveHaasLocationWorker
    }
}
