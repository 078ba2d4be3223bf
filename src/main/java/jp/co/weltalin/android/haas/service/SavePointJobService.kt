/*
 * Runs one scheduled job: for a single accepted job id, it checks in turn for force-stop and for
 * location opt-in, then saves points with the current access token. All of this runs in callbacks
 * on an IO coroutine scope. The three use cases share one HaasSdkState built in onCreate, and
 * every branch ends with jobFinished. Any other job that reaches this service is cancelled in the
 * scheduler.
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
import jp.co.weltalin.android.haas.storevisit.predict.logging.domain.SavePointUseCase
import jp.co.weltalin.android.haas.storevisit.predict.logging.domain.SavePointUseCaseParameter
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

class SavePointJobService : JobService() {
    /**
     * A SupervisorJob means one failed child coroutine does not cancel its siblings or the scope.
     */
    private val job = SupervisorJob()
    internal val ioScope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Set in onCreate, which the system calls before onStartJob, so the use cases are ready when a
     * job starts.
     */
    private lateinit var state: HaasSdkState
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    internal lateinit var savePointUseCase: SavePointUseCase

    companion object {
        internal const val TAG = "SavePointJobService"
        const val EXTRA_OPTION = "option"
    }

    override fun onCreate() {
        super.onCreate()

        state = HaasSdkState(ServiceType.SavePointJobService, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        savePointUseCase = SavePointUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        super.onDestroy()
        SdkLog.debug(TAG, "onDestroy")
        // Cancels the parent job itself, so ioScope cannot start new coroutines after this.
        job.cancel()
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStartJob")
        // Returning true tells the system the work goes on asynchronously. The job stays held
        // until a callback below calls jobFinished.
        return if (hasN() && params?.jobId == 1734930001) {
            checkForceStopUseCase(ioScope, FeatureType.SV) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (!isForceStopped) {
                    checkLocationOptInUseCase(ioScope, Unit) { isGranted ->
                        SdkLog.debug(
                            TAG,
                            "isGranted = $isGranted"
                        )
                        if (isGranted) {
                            val accessToken = getAccessToken(applicationContext)
                            val savePointUseCaseParameter =
                                SavePointUseCaseParameter(accessToken = accessToken)
                            savePointUseCase(ioScope, savePointUseCaseParameter) { points ->
                                points.collect()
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
            true
        } else {
            // This branch runs when hasN() is false or the id differs. It cancels that job so it
            // does not fire again, and a null params cancels nothing.
            val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            params?.jobId?.let {
                jobScheduler.cancel(it)
            }
            false
        }
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        SdkLog.debug(TAG, "onStopJob")
        // Cancels the running coroutines; ioScope stays usable for a later job. false asks for no
        // retry.
        job.cancelChildren()
        return false
    }
}
