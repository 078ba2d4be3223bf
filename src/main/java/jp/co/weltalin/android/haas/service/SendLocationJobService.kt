/*
 * Runs a scheduled background job that sends the device location only when the SDK is not
 * force-stopped and location opt-in is granted. onCreate builds the preferences and the three use
 * cases, which share one HaasSdkState. onStartJob then chains the use cases as callbacks on
 * ioScope: force-stop check, then opt-in check, then the send. Each branch of that chain ends in
 * jobFinished without a reschedule. onStopJob and onDestroy stop the coroutine work through the
 * shared SupervisorJob.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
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
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

class SendLocationJobService : JobService() {

    /**
     * As a SupervisorJob, a failure in one child coroutine does not cancel its siblings or the
     * scope. onStopJob cancels only the children, while onDestroy cancels this job itself, after
     * which ioScope can start nothing new.
     */
    private val job: CompletableJob = SupervisorJob()

    val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var prefs: SdkPreferences
    private lateinit var state: HaasSdkState
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase

    private lateinit var sendLocationUseCase: SendLocationUseCase

    override fun onCreate() {
        super.onCreate()
        prefs = SdkPreferences(applicationContext)
        state = HaasSdkState(ServiceType.SendLocationJobService, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        sendLocationUseCase = SendLocationUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        // Cancelling the parent job stops any coroutines still running in ioScope once the service
        // is torn down.
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")
        // Only the location-sending job on Android N and later is run; anything else is cancelled.
        if (hasN() && params?.jobId == 1734930004) {
            // Without a stored service key nothing can be sent. Returning false tells the system
            // the job is already over, so no jobFinished call follows.
            val serviceKey = prefs.serviceKey ?: return false
            checkForceStopUseCase.invoke(ioScope, FeatureType.HAAS) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (!isForceStopped) {
                    checkLocationOptInUseCase.invoke(ioScope, Unit) { isGranted ->
                        SdkLog.debug(TAG, "isGranted = $isGranted")
                        if (isGranted) {
                            sendLocationUseCase.invoke(ioScope, SendLocationUseCaseParameter(
                                    serviceKey = serviceKey,
                                    accessToken = getAccessToken(applicationContext)
                            )) {
                                jobFinished(params, false)
                            }
                        } else {
                            jobFinished(params, false)
                        }
                    }
                } else {
                    jobFinished(params, false)
                }
            }
            // Returning true tells the system the work goes on asynchronously, and the job ends
            // only at one of the jobFinished calls above.
            return true
        }
        // A job with any other id, or any job below Android N, is cancelled at the scheduler so it
        // is not run again, and false marks it finished.
        val scheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        // With null params there is no id to cancel, so only false is returned.
        params?.jobId?.let {
            scheduler.cancel(it)
        }
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // Cancelling the job's children stops in-flight work, and returning false asks for no
        // reschedule. ioScope stays usable for a later job.
        job.cancelChildren()
        return false
    }

    companion object {
        private const val TAG = "SendLocationJobService"
    }
}
