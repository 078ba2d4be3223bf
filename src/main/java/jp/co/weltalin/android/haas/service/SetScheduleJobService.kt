/*
 * Runs the schedule-setting job when the system starts it. onStartJob first asks
 * CheckForceStopUseCase whether the SCHEDULE feature is force-stopped. Only when it is not, and
 * the job id matches the expected constant, does it run SetScheduleUseCase with new selectors.
 * Both use cases run on ioScope, and every branch ends with jobFinished(params, false). onCreate
 * must run first because it sets up the lateinit use cases.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobService
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.HaasSelector
import jp.co.weltalin.android.haas.domain.SensorSelector
import jp.co.weltalin.android.haas.domain.SetScheduleUseCase
import jp.co.weltalin.android.haas.domain.SetScheduleUseCaseParameter
import jp.co.weltalin.android.haas.domain.StoreVisitSelector
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

class SetScheduleJobService : JobService() {

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    internal lateinit var setScheduleUseCase: SetScheduleUseCase

    private lateinit var state: HaasSdkState

    /**
     * A SupervisorJob keeps one failed child from cancelling the others. onStopJob cancels only
     * its children, while onDestroy cancels the job itself.
     */
    private val job = SupervisorJob()
    internal val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate() {
        super.onCreate()
        // This state is passed to the force-stop check and reports changes to
        // HaasJobScheduler.stateListener, tagged as SetSchedule.
        state = HaasSdkState(ServiceType.SetSchedule, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        setScheduleUseCase = SetScheduleUseCase(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, ioScope can no longer launch anything, so no callback can reach jobFinished
        // on a destroyed service.
        job.cancel()
    }

    /**
     * Returns true because the work goes on in callbacks, and the system holds the job until
     * jobFinished is called.
     */
    override fun onStartJob(params: JobParameters): Boolean {
        checkForceStopUseCase.invoke(ioScope, FeatureType.SCHEDULE) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
            if (isForceStopped) {
                jobFinished(params, false)
            } else if (params.jobId == 1734931000) {
                setScheduleUseCase.invoke(
                    ioScope,
                    SetScheduleUseCaseParameter(
                        storeVisitSelector = StoreVisitSelector(),
                        haasSelector = HaasSelector(),
                        sensorSelector = SensorSelector()
                    )
                ) {
                    // needsReschedule is false here, as in the other branches, so a finished run
                    // is never retried.
                    jobFinished(params, false)
                }
            } else {
                jobFinished(params, false)
            }
        }
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // onStartJobが終わってなければキャンセルする
        job.cancelChildren()
        // false asks the scheduler not to retry. ioScope stays usable for a later job.
        return false
    }

    companion object {
        internal const val TAG = "SetScheduleJobService"
    }
}
