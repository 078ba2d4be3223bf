/*
 * Runs a scheduled background job that checks the feature is not force-stopped and that location
 * opt-in is granted, then runs polygon prediction with the stored access token. onCreate builds
 * the shared state objects and the three use cases before any job can start. onStartJob chains
 * these checks through callbacks on ioScope. Each branch ends in jobFinished with rescheduling
 * off; in the prediction branch this happens from its completion callback.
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
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

class PredictPolygonJobService : JobService() {

    /**
     * The same instance is handed to all three use cases.
     */
    private lateinit var state: HaasSdkState
    private lateinit var polygonState: HaasSdkSvPolygonState

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    internal lateinit var predictPolygonUseCase: PredictPolygonUseCase

    /**
     * As a SupervisorJob, a failing child coroutine does not cancel its siblings or the scope
     * itself.
     */
    private val job = SupervisorJob()
    internal val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate() {
        super.onCreate()

        state = HaasSdkState(ServiceType.PredictPolygonJobService, HaasJobScheduler.stateListener)
        polygonState = HaasSdkSvPolygonState(HaasJobScheduler.polygonLogListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)

        predictPolygonUseCase =
            PredictPolygonUseCase(applicationContext, state, polygonState)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        // Cancels the parent job itself, so ioScope accepts no new work after the service is
        // destroyed, unlike onStopJob.
        job.cancel()
    }

    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        // Any run before the hasN check passes, with null parameters, or with another job ID is
        // refused; returning false tells the system no work is pending.
        if (!hasN() || jobParameters == null || jobParameters.jobId != 1734930008) {
            // 登録したものとは異なるJobの場合は、Job登録をキャンセルする(防御処理的)
            val scheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // With null parameters there is no ID to cancel, so the job is only refused.
            jobParameters?.let { scheduler.cancel(it.jobId) }
            return false
        }

        checkForceStopUseCase(ioScope, FeatureType.SV_POLYGON) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
            if (isForceStopped) {
                jobFinished(jobParameters, false)
            } else {
                checkLocationOptInUseCase(ioScope, Unit) { isGranted ->
                    SdkLog.debug(TAG, "isGranted = $isGranted")
                    if (isGranted) {
                        // The token is read only after opt-in is confirmed.
                        val accessToken = getAccessToken(applicationContext)
                        predictPolygonUseCase.invoke(
                            ioScope,
                            PredictPolygonUseCaseParameter(accessToken)
                        ) {
                            jobFinished(jobParameters, false)
                        }
                    } else {
                        jobFinished(jobParameters, false)
                    }
                }
            }
        }
        // Returning true tells the system that work goes on in ioScope until one of the callbacks
        // calls jobFinished.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // Cancelling the job's children stops every coroutine in ioScope; returning false asks the
        // system not to reschedule this run.
        job.cancelChildren()
        return false
    }

    companion object {
        internal const val TAG = "PredictPolygonJobService"
    }
}
