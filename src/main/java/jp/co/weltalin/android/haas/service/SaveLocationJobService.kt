/*
 * Runs a scheduled job that saves location data only after two gating checks pass. The force-stop
 * check, opt-in check and location save all share one HaasSdkState and launch their work on
 * ioScope. Each reports through a callback, so the next step starts only inside the previous
 * step's callback. onCreate must run before onStartJob, because the use cases are lateinit fields
 * set there.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.core.util.hasN
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.location.domain.SaveHaasLocationUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * This job is like wrapper / trigger of Location Layer.
 */
class SaveLocationJobService : JobService() {

    companion object {
        private const val TAG = "SaveLocationJobService"
    }

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase

    internal lateinit var saveLocationUseCase: SaveHaasLocationUseCase

    private lateinit var state: HaasSdkState

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope.
     */
    private val job = SupervisorJob()
    val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate() {
        super.onCreate()

        // One state object is shared by all three use cases and reported to the scheduler's
        // listener.
        state = HaasSdkState(ServiceType.SaveLocationJobService, HaasJobScheduler.stateListener)

        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)

        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)

        saveLocationUseCase = SaveHaasLocationUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        // Cancelling the parent job also cancels every coroutine in ioScope, and the scope cannot
        // start new work after this.
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")
        // Work runs only on N or later and only for this job id; every other case falls through to
        // cancellation below.
        if (hasN() && params?.jobId == 1734930002) {

            // Every branch of this chain ends in jobFinished(params, false), which releases the
            // job without asking for a reschedule.
            checkForceStopUseCase.invoke(ioScope, FeatureType.HAAS) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (isForceStopped.not()) {
                    checkLocationOptInUseCase.invoke(ioScope, Unit) { isOptIn ->
                        if (isOptIn) {
                            // The parameterless collect() drains the flow, so jobFinished runs
                            // only after the flow completes.
                            saveLocationUseCase.invoke(ioScope, Unit) { locations ->
            locations.collect()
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

            // Returning true tells the system the work continues asynchronously and the job is
            // held until jobFinished.
            return true
        }

        val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The unsupported job is cancelled by its id so the scheduler stops starting it; a null
        // params skips this.
        params?.let { scheduler.cancel(it.jobId) }

        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // Only the running work is cancelled, so ioScope stays usable for a later job; false asks
        // for no reschedule.
        job.cancelChildren()
        return false
    }
}
