package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.location.domain.SendUserBasicInfoUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserBasicInfoWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * One state instance is passed to both use cases, so the force-stop check and the send report
     * to the same listener.
     */
    private val state = HaasSdkState(
        service = ServiceType.UserBasicInfoWorker,
        listener = HaasJobScheduler.stateListener,
    )

    private fun getCheckForceStopUseCase(): CheckForceStopUseCase {
        return CheckForceStopUseCase(applicationContext, state)
    }
    private fun getSendUserBasicInfoUseCase(): SendUserBasicInfoUseCase {
        return SendUserBasicInfoUseCase(applicationContext, state)
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        SdkLog.debug(TAG, "doWork.")
        // The stop flag comes from the use case, not from inputData, and a skip still reports
        // success so no retry follows.
        if (getCheckForceStopUseCase().execute(FeatureType.USER_BASIC_INFO)) {
            SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
            return@withContext Result.success()
        }
        getSendUserBasicInfoUseCase().execute(Unit)
        SdkLog.debug(TAG, "doWork finished.")
        return@withContext Result.success()
    }

    companion object {
        private const val TAG = "UserBasicInfoWorker"
    }
}
