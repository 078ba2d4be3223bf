/*
 * Runs as a WorkManager job that, on the IO dispatcher, first saves sensor events and then sends
 * them, using use cases that all share this worker's HaasSdkState. It returns failure when hasN()
 * is false, and success without saving or sending when CheckForceStopUseCase reports a stop for
 * SENSOR_DATA_RETRIEVE.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.location.domain.SaveSensorEventUseCase
import jp.co.weltalin.android.haas.location.domain.SendSensorEventUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Saves sensor events and then sends them.
 */
class SaveSensorEventWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    private val state: HaasSdkState = HaasSdkState(
        ServiceType.SaveSensorEventWorker,
        HaasJobScheduler.stateListener
    )

    /**
     * Like the two use-case getters below, this builds a new instance on every read rather than
     * caching one.
     */
    private val checkForceStopUseCase: CheckForceStopUseCase
        get() = CheckForceStopUseCase(
            context = applicationContext,
            state = state
        )

    private val saveSensorEventUseCase: SaveSensorEventUseCase
        get() = SaveSensorEventUseCase(
            applicationContext = applicationContext,
            state = state
        )

    private val sendSensorEventUseCase: SendSensorEventUseCase
        get() = SendSensorEventUseCase(
            applicationContext = applicationContext,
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
            if (checkForceStopUseCase.execute(FeatureType.SENSOR_DATA_RETRIEVE)) {
                SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
                return@withContext ListenableWorker.Result.success()
            }

            val sseuc = saveSensorEventUseCase
            // Both calls run in order in this coroutine, so sending starts only after saving
            // returns, and an exception thrown by saving skips the send step.
            sseuc.execute(Unit)

            val sendSeuc = sendSensorEventUseCase
            sendSeuc.execute(Unit)

            SdkLog.debug(TAG, "doWork finished.")
            // Success is returned whatever the two use cases did, as their results are not read.
            ListenableWorker.Result.success()
        }
    }

    companion object {
        private const val TAG = "SaveSensorEventWorker"
    }
}
