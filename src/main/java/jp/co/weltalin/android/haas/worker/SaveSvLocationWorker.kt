/*
 * Runs as a background coroutine job that feeds location data to the save use case and, unless a
 * polygon stop flag is set, calls prediction for each item the save flow emits. doWork switches to
 * the IO dispatcher. It returns failure when hasN() is false, and returns success without further
 * work when the location stop flag is set or location opt-in is missing. It then builds a
 * repeated-fetch parameter, or a one-shot parameter from location fields in the input data. All
 * use cases share one HaasSdkState and report through listeners held by HaasJobScheduler.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import android.location.Location

import androidx.annotation.VisibleForTesting
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.hasKeyWithValueOfType

import com.google.android.gms.location.LocationResult

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.extension.hasNaN
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.polygon.domain.SaveLocationUseCase
import jp.co.weltalin.android.haas.storevisit.polygon.domain.SaveLocationUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

/**
 * StoreVisitが位置情報情報を保存するワーカー
 */
internal class SaveSvLocationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {

        /**
         * These are input data keys. isExtern selects the one-shot path, and every other key must
         * be present with the exact type read in getExternLocation.
         */
        const val EXTRA_LATITUDE = "latitude"
        const val EXTRA_LONGITUDE = "longitude"
        const val EXTRA_TIME = "time"
        const val EXTRA_IS_EXTERN = "isExtern"
        const val EXTRA_ACCURACY = "accuracy"
        const val EXTRA_ALTITUDE = "altitude"
        const val EXTRA_SPEED = "speed"

        private const val TAG = "SaveSvLocationWorker"
        /**
         * This is the fetch count passed to the repeated path when no external location is
         * supplied.
         */
        private const val EXECUTION_COUNT = 9
    }

    /**
     * This state is shared by every use case below, so all of them report to the same
     * scheduler-wide listener.
     */
    private val state = HaasSdkState(ServiceType.SaveSvLocationJobService, HaasJobScheduler.stateListener)
    private val polygonState = HaasSdkSvPolygonState(HaasJobScheduler.polygonLogListener)
    private val checkForceStopUseCase = CheckForceStopUseCase(appContext, state)
    private val saveLocationUseCase = SaveLocationUseCase(appContext, state)
    private val checkLocationOptInUseCase = CheckLocationOptInUseCase(appContext, state)
    /**
     * Prediction also receives the polygon log state, so its logs reach polygonLogListener.
     */
    @VisibleForTesting
    internal val predictPolygonUseCase: PredictPolygonUseCase = PredictPolygonUseCase(appContext, state, polygonState)

    /**
     * Builds a location only when all six fields exist with their expected types. For example,
     * accuracy stored as a Double fails the Float check and yields null. A built location is also
     * dropped when hasNaN reports true.
     */
    private fun getExternLocation(): Location? {
        return if (inputData.hasKeyWithValueOfType<Double>(EXTRA_LATITUDE)
            && inputData.hasKeyWithValueOfType<Double>(EXTRA_LONGITUDE)
            && inputData.hasKeyWithValueOfType<Long>(EXTRA_TIME)
            && inputData.hasKeyWithValueOfType<Float>(EXTRA_ACCURACY)
            && inputData.hasKeyWithValueOfType<Double>(EXTRA_ALTITUDE)
            && inputData.hasKeyWithValueOfType<Float>(EXTRA_SPEED)
        ) {
            // The fallback values below are never reached, because each key's presence and type
            // were checked above.
            Location("").apply {
                latitude = inputData.getDouble(EXTRA_LATITUDE, 0.0)
                longitude = inputData.getDouble(EXTRA_LONGITUDE, 0.0)
                time = inputData.getLong(EXTRA_TIME, 0)
                accuracy = inputData.getFloat(EXTRA_ACCURACY, 0.0F)
                altitude = inputData.getDouble(EXTRA_ALTITUDE, 0.0)
                speed = inputData.getFloat(EXTRA_SPEED, 0.0F)
            }
        } else {
            null
        }?.takeIf {
            !it.hasNaN()
        }
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            // 開始ログ
            SdkLog.debug(TAG, "doWork.")

            if (!hasN()) {
                SdkLog.debug(TAG, "os version <= 6")
                return@withContext Result.failure()
            }

            // 強制停止フラグ取得
            if (checkForceStopUseCase.execute(FeatureType.SV_LOCATION)) {
                // 強制停止フラグが上がっている場合
                SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
                // A location stop flag ends the run as success without reading any location input.
                return@withContext Result.success() // SUCCESSを返す
            }

            // 位置情報のOPTIN確認
            if (!checkLocationOptInUseCase.execute(Unit)) {
                // OPTINが取れていない場合
                SdkLog.debug(TAG, "Location permission denied. Processing skipped.")
                return@withContext Result.success() // SUCCESSを返す
            }

            val accessToken = getAccessToken(applicationContext)
            // This defaults to false, so a request without the flag takes the repeated path.
            val isExtern = inputData.getBoolean(EXTRA_IS_EXTERN, false)
            val parameter = if (!isExtern) {

                // 指定回数位置情報を取得
                SaveLocationUseCaseParameter.Repeat(accessToken, EXECUTION_COUNT)
            } else {

                // 外部から渡された位置情報からLocationResultを生成する
                val location = getExternLocation()
                // Missing, mistyped or NaN input ends the run as success, with nothing passed to
                // saving or prediction.
                if (location == null) {
                    return@withContext Result.success()
                }
                // Wraps the single location into a one-element result for the one-shot parameter.
                val locationResult = LocationResult.create(listOf(location))
                SaveLocationUseCaseParameter.Once(accessToken, locationResult)
            }

            // 強制停止フラグ取得
            val isForceStop = checkForceStopUseCase.execute(FeatureType.SV_POLYGON)

            // 位置情報取得
            val locations = saveLocationUseCase.execute(parameter)

            // The polygon flag is read once before collection, so it applies to the whole run.
            // Both branches collect the flow to completion and differ only in whether prediction
            // runs.
            if (isForceStop) {
                // 予測を呼ばずに位置情報取得だけ行う
                locations.collect()
            } else {

                // 予測をコール
                locations.collect {
                    // Prediction runs once per emitted value and ignores the value itself. Each
                    // call finishes before the next emission is handled.
                    predictPolygonUseCase.execute(Unit)
                }
            }

            // 終了ログ
            SdkLog.debug(TAG, "doWork finished")
            // This is reached only after the flow completes, while an exception from collection
            // propagates out of doWork instead.
            return@withContext Result.success()
        }
    }
}
