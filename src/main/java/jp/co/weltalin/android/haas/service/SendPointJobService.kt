/*
 * Runs the point-sending work for one scheduled job id, gated by a force-stop check and a location
 * opt-in check. onCreate builds one HaasSdkState and passes it to all three use cases. onStartJob
 * chains them as nested callbacks on ioScope, and any failed check ends the job. The send step
 * gets its options from the job's "option" extra. onStopJob cancels running callbacks but keeps
 * the scope usable, while onDestroy cancels the whole job.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.lang.reflect.ParameterizedType
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.OBJECT_MAPPER
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.predict.logging.domain.SendPointUseCase
import jp.co.weltalin.android.haas.storevisit.predict.logging.domain.SendPointUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.withContext

class SendPointJobService : JobService() {
    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
     */
    private val job: CompletableJob = SupervisorJob()
    internal val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    internal lateinit var sendPointUseCase: SendPointUseCase
    private lateinit var state: HaasSdkState

    /**
     * A missing extra falls back to "{}", which yields a map holding only sdk_version. For
     * example, {"a":"b"} gives {a=b, sdk_version=1.10.1}, and an incoming sdk_version key is
     * overwritten.
     */
    internal fun parseOptions(params: JobParameters?): Map<String, String> {
        val jsonMap = params?.extras?.getString("option") ?: "{}"

        val option = MAP_JSON_ADAPTER.fromJson(jsonMap)

        // A JSON null makes fromJson return null, so the result starts as an empty map; the copy
        // is what gets the sdk_version entry.
        val result = option?.toMutableMap() ?: mutableMapOf()
        result["sdk_version"] = "1.10.1"
        return result
    }

    /**
     * The use cases must exist before onStartJob reads them, and they share one state object.
     */
    override fun onCreate() {
        super.onCreate()
        state = HaasSdkState(ServiceType.SendPointJobService, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        sendPointUseCase = SendPointUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")

        // For any other job id, or when hasN() is false, the job is cancelled with the scheduler
        // and false reports that no work is pending.
        if (!hasN() || params == null || params.jobId != 1734930003) {
            val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            params?.let { scheduler.cancel(it.jobId) }
            return false
        }

        // The checks run in order: force-stop first, then opt-in, then send. Each exit calls
        // jobFinished with false, so the job is not rescheduled.
        checkForceStopUseCase(ioScope, FeatureType.SV) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
            if (isForceStopped) {
                jobFinished(params, false)
                return@checkForceStopUseCase
            }
            checkLocationOptInUseCase(ioScope, Unit) { isGranted ->
                SdkLog.debug(TAG, "isGranted = $isGranted")
                if (!isGranted) {
                    jobFinished(params, false)
                    return@checkLocationOptInUseCase
                }
                val option = withContext(Dispatchers.IO) {
                    parseOptions(params)
                }
                sendPointUseCase(ioScope, SendPointUseCaseParameter(option)) {
                    jobFinished(params, false)
                }
            }
        }
        // True tells the system the work goes on asynchronously until jobFinished is called.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // Cancelling the shared job's children stops any pending callbacks; ioScope stays usable for
        // a later job. False asks the system not to reschedule.
        job.cancelChildren()
        return false
    }

    companion object {
        internal val TAG = "SendPointJobService"
        /**
         * This is the Map<String, String> type that the lazy adapter uses to parse the option
         * extra.
         */
        internal val objectType: ParameterizedType =
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                String::class.java
            )

        private val MAP_JSON_ADAPTER: JsonAdapter<Map<String, String>> by lazy {
            OBJECT_MAPPER.adapter(objectType)
        }
    }
}
