/*
 * Runs queued Agoop send work on the JobIntentService worker thread, which blocks in runBlocking
 * until a chain of use cases finishes: a force-stop check for AGOOP, then a location opt-in check,
 * then either a send or a stop, with the outcome recorded in
 * HaasNetworkLogging.agoopRunningStatus. Each nested step is joined, so a work item ends only
 * after its innermost use case. prefs must be set in onCreate before work arrives, and onDestroy
 * cancels the coroutines in ioScope.
 */
package jp.co.weltalin.android.haas.service

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import jp.co.weltalin.android.haas.HaasJobScheduler
import jp.co.weltalin.android.haas.HaasNetworkLogging
import jp.co.weltalin.android.haas.agoop.domain.SendAgoopUseCase
import jp.co.weltalin.android.haas.agoop.domain.SendAgoopUseCaseParameter
import jp.co.weltalin.android.haas.agoop.domain.StopAgoopUseCase
import jp.co.weltalin.android.haas.agoop.model.AgoopRunningStatus
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.domain.CheckForceStopUseCase
import jp.co.weltalin.android.haas.domain.CheckLocationOptInUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

internal class AgoopSendJobIntentService : JobIntentService() {

    companion object {
        private const val TAG = "AgoopSendJobIntentService"

        /**
         * Every call uses the same fixed job id, so all Agoop send work shares one queue for this
         * service class.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(
                context,
                AgoopSendJobIntentService::class.java,
                1734932000,
                work
            )
        }
    }

    private lateinit var prefs: SdkPreferences

    /**
     * With a SupervisorJob, one failed use-case coroutine does not cancel its siblings, and
     * cancelling this job in onDestroy cancels everything still running in ioScope.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onCreate() {
        super.onCreate()

        // onHandleWork reads this lateinit field, so it must be set before any work is handled.
        prefs = SdkPreferences(applicationContext)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()

        job.cancel()
    }

    // Sends only when the feature is not force-stopped and location opt-in is given; otherwise stops Agoop.
    override fun onHandleWork(intent: Intent) = runBlocking {
        SdkLog.debug(TAG, "onHandleWork")

        // One state object is shared by every use case run for this work item.
        val state = HaasSdkState(
            ServiceType.AgoopJobIntentService,
            HaasJobScheduler.stateListener
        )
        val checkForceStopUseCase = CheckForceStopUseCase(
            applicationContext,
            state
        )
        val forceStopJob = checkForceStopUseCase.invoke(
            ioScope,
            FeatureType.AGOOP
        ) { isForceStop ->
            if (!isForceStop) {
                CheckLocationOptInUseCase(
                    applicationContext,
                    state
                ).invoke(ioScope, Unit) { isOptIn ->
                    if (isOptIn) {
                        // A missing service key is passed as an empty string; the send still runs.
                        val serviceKey = prefs.serviceKey ?: ""
                        SendAgoopUseCase(applicationContext, state).invoke(
                            scope = ioScope,
                            params = SendAgoopUseCaseParameter(
                                areaId = serviceKey,
                                workIntent = intent
                            )
                        ) { sent ->
                            HaasNetworkLogging.agoopRunningStatus =
                                if (sent) AgoopRunningStatus.SENT else AgoopRunningStatus.SEND_FAILED
                        }.join()
                    } else {
                        StopAgoopUseCase().invoke(
                            scope = ioScope,
                            params = Unit
                        ) {
                            HaasNetworkLogging.agoopRunningStatus = AgoopRunningStatus.STOPPED
                        }.join()
                    }
                }.join()
            }
        }

        // ioScope coroutines are not children of runBlocking, so without this join the work could
        // count as done while the use cases are still running.
        forceStopJob.join()
    }
}
