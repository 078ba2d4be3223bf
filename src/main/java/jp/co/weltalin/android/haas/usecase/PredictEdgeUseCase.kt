/*
 * Enqueues a chain of workers for one location fix and then reports success. The chain checks
 * force-stop and location opt-in first, then saves the location from this worker's input, then
 * runs polygon and area prediction in parallel, and finally clears the saved location. The chain
 * is queued under one unique name, so later runs line up behind earlier ones or replace them.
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
import jp.co.weltalin.android.haas.worker.ClearLocationWorker
import jp.co.weltalin.android.haas.worker.PredictAreaWorker
import jp.co.weltalin.android.haas.worker.PredictPolygonWorker
import jp.co.weltalin.android.haas.worker.SaveLocationWorker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 予測処理のタスクをまとめる場所
 *
 * @param appContext アプリケーションのContext
 * @param workerParams Workerへのパラメータ
 */
internal class PredictEdgeUseCase(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val workManager = WorkManager.getInstance(appContext)

    override suspend fun doWork(): Result {
        // Only the enqueue call runs on the IO dispatcher. The chained workers run later, under
        // WorkManager.
        withContext(Dispatchers.IO) {
            // APPEND_OR_REPLACE places this chain behind an unfinished chain of the same name, or
            // replaces that chain if it failed or was cancelled. When a step fails, WorkManager
            // fails every step after it. Input keys that are missing fall back to zero, or to an
            // empty string for source.
            workManager.beginUniqueWork(
                OnetimeWorkRequestInfo.PREDICT_EDGE.uniqueWorkName,
                ExistingWorkPolicy.APPEND_OR_REPLACE,
                CheckForceStopWorker.getWorkRequest(FEATURE_TYPES, SERVICE_TYPE)
            ).then(CheckLocationOptInWorker.getWorkRequest(SERVICE_TYPE))
                .then(
                    // 位置情報の保存
                    SaveLocationWorker.getWorkRequest(
                        inputData.getDouble("latitude", 0.0),
                        inputData.getDouble("longitude", 0.0),
                        inputData.getLong("time", 0L),
                        inputData.getFloat("accuracy", 0f),
                        inputData.getDouble("altitude", 0.0),
                        inputData.getFloat("speed", 0f),
                        inputData.getString("source") ?: ""
                    )
                )
                // 店舗内滞在判定とエリア内滞在判定
                .then(listOf(PredictPolygonWorker.getWorkRequest(), PredictAreaWorker.getWorkRequest()))
                // 位置情報の削除
                .then(ClearLocationWorker.getWorkRequest())
                .enqueue()
        }
        // Success is returned as soon as the chain is queued, whatever the chained workers return
        // later.
        return Result.success()
    }

    companion object {
        private val TAG: String = "PredictEdgeUseCase"
        /**
         * Both store-visit features go to the force-stop check, matching the polygon and area
         * workers in the chain.
         */
        private val FEATURE_TYPES: Array<FeatureType> =
            arrayOf(FeatureType.SV_POLYGON, FeatureType.SV_AREA)
        private val SERVICE_TYPE: ServiceType = ServiceType.PredictEdgeWorker
    }
}
