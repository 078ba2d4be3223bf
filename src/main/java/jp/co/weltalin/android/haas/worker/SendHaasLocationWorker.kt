package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.location.domain.SendLocationUseCase
import jp.co.weltalin.android.haas.location.domain.SendLocationUseCaseParameter
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import jp.co.weltalin.android.haas.util.isStopped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendHaasLocationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    private val state: HaasSdkState =
        HaasSdkState(ServiceType.SendLocationWorker, HaasJobScheduler.stateListener)

    private val prefs: SdkPreferences
        get() = SdkPreferences(applicationContext)
    private val sendLocationUseCase: SendLocationUseCase
        get() = SendLocationUseCase(applicationContext, state)

    // バックグラウンドでlocation情報を送信
    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            SdkLog.debug(TAG, "doWork.")
            // A missing service key fails the work before any other check, and without a log line.
            val serviceKey = prefs.serviceKey ?: return@withContext Result.failure()
            if (!hasN()) {
                SdkLog.debug(TAG, "os version <= 6")
                return@withContext Result.failure()
            }

            val isStopped = inputData.isStopped(FeatureType.HAAS)
            // A stop flag under FeatureType.HAAS reports success, so the work is not retried.
            if (isStopped) {
                SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
                return@withContext Result.success()
            }

            SdkLog.debug(TAG, "start sendLocationUseCase")
            // Read once, because each access to the property builds a new use case.
            val useCase = sendLocationUseCase
            // The access token is read at this point, when the work runs, not when the work was
            // enqueued.
            val param = SendLocationUseCaseParameter(
                serviceKey,
                getAccessToken(applicationContext)
            )
            useCase.execute(param)

            SdkLog.debug(TAG, "doWork finished.")
            return@withContext Result.success()
        }
    }

    companion object {
        private const val TAG = "SendHaasLocationWorker"
        /**
         * This is a getter, so each read builds a new request, and the request only runs while a
         * network connection is available.
         */
        internal val workRequest: OneTimeWorkRequest
            get() = OneTimeWorkRequest.Builder(SendHaasLocationWorker::class.java)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .build()
    }
}
