/*
 * Runs a WorkManager job that sends point data for the SV feature, with caller options passed as a
 * JSON object string. getWorkRequest builds a one-time request that waits for a connected network
 * and stores the string under EXTRA_OPTION. doWork first checks hasN() and the SV force-stop flag
 * in the input data. It then parses the options into a string map with an sdk_version entry added,
 * and passes that map to SendPointUseCase. The use case shares the worker's HaasSdkState, which
 * reports through HaasJobScheduler.stateListener.
 */
package jp.co.weltalin.android.haas.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.predict.logging.domain.SendPointUseCase
import jp.co.weltalin.android.haas.storevisit.predict.logging.domain.SendPointUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.isStopped
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendPointWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    private val state = HaasSdkState(ServiceType.SendPointWorker, HaasJobScheduler.stateListener)
    private fun getSendPointUseCase(): SendPointUseCase {
        return SendPointUseCase(applicationContext, state)
    }

    companion object {
        private val TAG = SendPointWorker::class.java.simpleName
        const val EXTRA_OPTION = "option"
        /**
         * This is the Map<String, String> type for Moshi. The adapter below is built lazily on the
         * first parse and then reused by every worker instance.
         */
        internal val objectType: ParameterizedType =
            Types.newParameterizedType(Map::class.java, String::class.java, String::class.java)
        private val MAP_JSON_ADAPTER: JsonAdapter<Map<String, String>> by lazy {
            OBJECT_MAPPER.adapter(objectType)
        }

        /**
         * The option string must be a JSON object with string values, because parseOptions decodes
         * it with the map adapter, for example {"a":"1"}.
         */
        internal fun getWorkRequest(option: String): OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(SendPointWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(
                    workDataOf(
                        EXTRA_OPTION to option
                    )
                )
                .build()
    }

    /**
     * Missing input falls back to "{}", and a JSON null decodes to an empty map. sdk_version is
     * always set last and overwrites any caller value, so {"a":"1"} becomes {a=1,
     * sdk_version=2.1.1}. Malformed JSON is not caught here, so the exception propagates out of
     * doWork.
     */
    internal fun parseOptions(): MutableMap<String, String> {
        val json = inputData.getString(EXTRA_OPTION) ?: "{}"
        val map = MAP_JSON_ADAPTER.fromJson(json)?.toMutableMap() ?: mutableMapOf()
        map["sdk_version"] = "2.1.1"
        return map
    }

    override suspend fun doWork(): ListenableWorker.Result = withContext(Dispatchers.IO) {
        SdkLog.debug(TAG, "doWork.")
        // When hasN() is false the job returns failure and never reaches the use case.
        if (!hasN()) {
            SdkLog.debug(TAG, "os version <= 6")
            return@withContext ListenableWorker.Result.failure()
        }
        // The force-stop flag is read from the work's own input data for FeatureType.SV, and a
        // stopped feature counts as success.
        if (inputData.isStopped(FeatureType.SV)) {
            SdkLog.debug(TAG, "'Force stop' flag. Processing skipped.")
            return@withContext ListenableWorker.Result.success()
        }
        val options = withContext(Dispatchers.IO) { parseOptions() }

        val suc = getSendPointUseCase()
        val param = SendPointUseCaseParameter(options)
        // The job reports success whenever execute returns normally. Its outcome is not checked.
        suc.execute(param)
        SdkLog.debug(TAG, "doWork finished.")
        return@withContext ListenableWorker.Result.success()
    }
}
