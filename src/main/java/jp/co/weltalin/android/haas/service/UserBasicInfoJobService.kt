/*
 * Sends the user's basic info when its scheduled job fires. onStartJob first rejects a null params
 * or an unexpected job id, cancelling that id in the JobScheduler. For the expected id it checks
 * force-stop for USER_BASIC_INFO and then runs SendUserBasicInfoUseCase. Both steps run on
 * ioScope, and each path ends with jobFinished(params, false). The two use cases share the single
 * HaasSdkState built in onCreate.
 */
package jp.co.weltalin.android.haas.service

import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Context
import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.location.domain.SendUserBasicInfoUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

class UserBasicInfoJobService : JobService() {

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var sendUserBasicInfoUseCase: SendUserBasicInfoUseCase

    private lateinit var state: HaasSdkState

    private val job = SupervisorJob()
    /**
     * Backed by a SupervisorJob, so onStopJob can cancel running children and the scope still
     * accepts later launches.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate() {
        super.onCreate()
        SdkLog.debug(TAG, "onCreate")

        state = HaasSdkState(ServiceType.UserBasicInfoJobService, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        // It gets the same state instance as the force-stop check, so both report under the
        // UserBasicInfoJobService type.
        sendUserBasicInfoUseCase = SendUserBasicInfoUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStart")

        // A wrong id is cancelled in the scheduler so it will not fire again. A null params cannot
        // be cancelled and is only rejected. Returning false means no work is pending, so
        // jobFinished is not needed.
        if (params == null || params.jobId != 1734930006) {
            val scheduler =
                getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            if (params != null) {
                scheduler.cancel(params.jobId)
            }
            return false
        }

        checkForceStopUseCase.invoke(ioScope, FeatureType.USER_BASIC_INFO) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
            if (isForceStopped) {
                jobFinished(params, false)
            } else {
                // Unit is passed because this use case takes no input. Its callback finishes the
                // job whether or not the send succeeded.
                sendUserBasicInfoUseCase.invoke(ioScope, Unit) {
                    jobFinished(params, false)
                }
            }
        }

        // True keeps the job alive until one of the jobFinished callbacks runs.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // onStartJobが終わってなければキャンセルする
        job.cancelChildren()
        // False asks the scheduler not to retry the stopped job.
        return false
    }

    companion object {
        private const val TAG = "UserBasicInfoJobService"
    }
}
