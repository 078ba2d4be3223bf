/*
 * Runs one location send as a WorkManager coroutine job on the IO dispatcher, after a chain of
 * gates checked in a fixed order. The gates are a stored service key, hasN(), a force-stop flag
 * for FeatureType.HAAS and location opt-in. If all pass, the worker pairs the key with an access
 * token and hands them to SendLocationUseCase. The three use cases share one HaasSdkState, tagged
 * as SendLocationJobService and wired to HaasJobScheduler's listener.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.location.domain.SendLocationUseCase
import jp.co.weltalin.android.haas.location.domain.SendLocationUseCaseParameter
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * SendLocationJobService相当のWorker
 */
class SendLocationWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    companion object {
        private val TAG = SendLocationWorker::class.java.simpleName
    }

    /**
     * A single instance is given to all three use cases, so whatever they report goes out under
     * the same service type and listener.
     */
    private val state = HaasSdkState(
        service = ServiceType.SendLocationJobService,
        listener = HaasJobScheduler.stateListener
    )
    private val checkForceStopUseCase = CheckForceStopUseCase(
        context = appContext,
        state = state,
    )
    private val checkLocationOptInUseCase = CheckLocationOptInUseCase(
        context = appContext,
        state = state,
    )
    private val sendLocationUseCase = SendLocationUseCase(
        context = appContext,
        state = state,
    )
    private val prefs = SdkPreferences(appContext)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        SdkLog.debug(TAG, "doWork.")
        // The key is read before any other check, so a worker with no stored key returns failure
        // without consulting the other gates.
        val serviceKey = prefs.serviceKey
            ?: return@withContext Result.failure()

        if (!hasN()) {
            SdkLog.debug(TAG, "os version <= 6")
            return@withContext Result.failure()
        }

        // 強制停止フラグのチェック
        val forceStop = checkForceStopUseCase.execute(FeatureType.HAAS)
        // Both skip branches return success, while a missing key or a false hasN() returns
        // failure, so only those two cases show up as failed work.
        if (forceStop) {
            SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
            return@withContext Result.success()
        }

        // OptInチェック
        val checkLocationOptIn = checkLocationOptInUseCase.execute(Unit)
        if (!checkLocationOptIn) {
            SdkLog.debug(TAG, "Location permission denied. Processing skipped.")
            return@withContext Result.success()
        }

        // メイン処理
        SdkLog.debug(TAG, "start sendLocationUseCase")

        val accessToken = getAccessToken(applicationContext)

        val sendLocationParam = SendLocationUseCaseParameter(
            serviceKey = serviceKey,
            accessToken = accessToken,
        )

        // Its return value is ignored: once execute returns, the worker reports success, and an
        // exception thrown inside it propagates out of doWork.
        sendLocationUseCase.execute(sendLocationParam)

        SdkLog.debug(TAG, "worker finished")
        Result.success()
    }
}
