/*
 * Saves one location supplied from outside through the worker's input Data. getWorkRequest writes
 * the keys that getExternLocation reads back. The location is wrapped in a LocationResult and
 * passed to SaveLocationUseCase together with an access token and the location source. If any of
 * the six numeric keys is missing, has the wrong type or yields NaN, nothing is saved and the work
 * still succeeds. On a completed save, the force-stop results and feature type arrays from the
 * input are copied into the output data.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import android.location.Location

import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.google.android.gms.location.LocationResult

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.extension.hasNaN
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.SaveLocationUseCase
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.SaveLocationUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import jp.co.weltalin.android.haas.util.getLocationSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveLocationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "SaveLocationWorker"

        // 外部位置情報のキー
        const val EXTRA_LATITUDE: String = "latitude"
        const val EXTRA_LONGITUDE: String = "longitude"
        const val EXTRA_TIME: String = "time"
        const val EXTRA_ACCURACY: String = "accuracy"
        const val EXTRA_ALTITUDE: String = "altitude"
        const val EXTRA_SPEED: String = "speed"
        const val EXTRA_SOURCE: String = "source"

        /**
         * The request carries only the seven EXTRA_ keys, with no "force_stop_results" or
         * "feature_type" entries.
         */
        internal fun getWorkRequest(
            latitude: Double,
            longitude: Double,
            time: Long,
            accuracy: Float,
            altitude: Double,
            speed: Float,
            source: String
        ): OneTimeWorkRequest {
            return OneTimeWorkRequest.Builder(SaveLocationWorker::class.java).setInputData(
                workDataOf(
                    EXTRA_LATITUDE to latitude,
                    EXTRA_LONGITUDE to longitude,
                    EXTRA_TIME to time,
                    EXTRA_ACCURACY to accuracy,
                    EXTRA_ALTITUDE to altitude,
                    EXTRA_SPEED to speed,
                    EXTRA_SOURCE to source
                )
            ).build()
        }

    }

    /**
     * State changes from this worker are reported under ServiceType.PredictEdgeWorker.
     */
    private val state = HaasSdkState(ServiceType.PredictEdgeWorker, HaasJobScheduler.stateListener)

    /**
     * 外部開発者用Extraから位置情報を取得する
     *
     * @return 外部位置情報
     */
    private fun getExternLocation(): Location? {
        // 以下の情報が揃っていない場合はnullを返却
        val hasAllExtras = with(inputData) {
            // The types must match the stored boxed class. A latitude stored as Float, for
            // example, fails the Double check, and the method returns null. getWorkRequest stores
            // the declared types, so its requests pass.
            hasKeyWithValueOfType(EXTRA_LATITUDE, Double::class.javaObjectType) &&
                hasKeyWithValueOfType(EXTRA_LONGITUDE, Double::class.javaObjectType) &&
                hasKeyWithValueOfType(EXTRA_TIME, Long::class.javaObjectType) &&
                hasKeyWithValueOfType(EXTRA_ACCURACY, Float::class.javaObjectType) &&
                hasKeyWithValueOfType(EXTRA_ALTITUDE, Double::class.javaObjectType) &&
                hasKeyWithValueOfType(EXTRA_SPEED, Float::class.javaObjectType)
        }
        if (!hasAllExtras) {
            return null
        }

        // Every key has already been confirmed present with the right type, so these defaults are
        // never returned.
        val latitude = inputData.getDouble(EXTRA_LATITUDE, 0.0)
        val longitude = inputData.getDouble(EXTRA_LONGITUDE, 0.0)
        val time = inputData.getLong(EXTRA_TIME, 0L)
        val accuracy = inputData.getFloat(EXTRA_ACCURACY, 0.0f)
        val altitude = inputData.getDouble(EXTRA_ALTITUDE, 0.0)
        val speed = inputData.getFloat(EXTRA_SPEED, 0.0f)

        return Location("").apply {
            this.latitude = latitude
            this.longitude = longitude
            this.time = time
            this.accuracy = accuracy
            this.altitude = altitude
            this.speed = speed
        }.takeIf {
            !it.hasNaN()
        }
    }

    // UseCaseを都度生成する
    private val saveLocationUseCase: SaveLocationUseCase
        get() = SaveLocationUseCase(
            context = applicationContext,
            state = state
        )


    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            SdkLog.debug(TAG, "doWork.")

            // As in the HAAS worker, a false hasN() ends the work with failure before any input is
            // read.
            if (!hasN()) {
                SdkLog.debug(TAG, "os version <= 6")
                return@withContext Result.failure()
            }

            // 強制停止の結果と機能種別を出力データへ引き継ぐ
            val outputData = workDataOf(
                "force_stop_results" to inputData.getBooleanArray("force_stop_results"),
                "feature_type" to inputData.getStringArray("feature_type")
            )

            val locationSource = inputData.getLocationSource()

            // 位置情報をUseCaseに渡す
            val locationResult = requireNotNull(getExternLocation()?.let {
                // The requireNotNull lambda returns from withContext, so requireNotNull never
                // throws here. A missing location gives plain success without outputData.
                LocationResult.create(listOf(it))
            }) {
                // 外部から位置情報がない場合は処理を行わない
                return@withContext Result.success()
            }

            // The access token is fetched anew on every run.
            val parameter = SaveLocationUseCaseParameter(
                accessToken = getAccessToken(applicationContext),
                gpsModelData = locationResult,
                locationSource = locationSource
            )

            saveLocationUseCase.execute(parameter)

            SdkLog.debug(TAG, "doWork finished.")
            // Success with outputData is reached only after execute returns.
            Result.success(outputData)
        }
    }

}
