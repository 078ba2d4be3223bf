/*
 * Runs as a WorkManager background job that uploads the last known location for the stored service
 * key. doWork reads the key from SdkPreferences and asks CheckForceStopUseCase whether
 * LAST_LOCATION is stopped. Only when the key exists and the feature is not stopped does it call
 * SendLastLocationUseCase. Both use cases share this worker's single HaasSdkState, and all steps
 * run on Dispatchers.IO.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.location.domain.SendLastLocationUseCase
import jp.co.weltalin.android.haas.location.domain.SendLastLocationUseCaseParameter
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendLastLocationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * One state per worker instance is handed to both use cases, so they report under
     * ServiceType.SendLastLocationWorker to HaasJobScheduler.stateListener.
     */
    private val state = HaasSdkState(ServiceType.SendLastLocationWorker, HaasJobScheduler.stateListener)

    companion object {
        private val TAG = SendLastLocationWorker::class.java.simpleName
    }

    /**
     * Each getter builds a new object on every call, and doWork calls each one once.
     */
    private fun getSendLastLocationUseCase(): SendLastLocationUseCase {
        return SendLastLocationUseCase(applicationContext, state)
    }

    private fun getPrefs(): SdkPreferences {
        return SdkPreferences(applicationContext)
    }

    private fun getCheckForceStopUseCase(): CheckForceStopUseCase {
        return CheckForceStopUseCase(applicationContext, state)
    }

    override suspend fun doWork(): ListenableWorker.Result = withContext(Dispatchers.IO) {
        SdkLog.debug(TAG, "doWork.")

        // A missing key fails the job before any force-stop check or upload happens.
        val serviceKey = getPrefs().serviceKey ?: return@withContext ListenableWorker.Result.failure()

        val cfsuc = getCheckForceStopUseCase()
        val type = FeatureType.LAST_LOCATION
        // A stopped feature counts as success, so the job ends without sending anything.
        if (cfsuc.execute(type)) {
            SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
            return@withContext ListenableWorker.Result.success()
        }

        val slluc = getSendLastLocationUseCase()
        val parameter = SendLastLocationUseCaseParameter(serviceKey)
        // The return value of execute is not inspected, so the job reports success whenever
        // execute returns without throwing.
        slluc.execute(parameter)
        SdkLog.debug(TAG, "doWork finished.")
        return@withContext ListenableWorker.Result.success()
    }
}
