/*
 * Runs a background location save as a queued intent task, gated on two preconditions. onCreate
 * builds the force-stop check, the location opt-in check and the save use case around one shared
 * HaasSdkState. onHandleIntent blocks its worker thread, waits DELAY_TIME, then runs the three use
 * cases strictly in order on ioScope, joining each before the next starts. Either check can set
 * shouldStop and end the task early.
 */
package jp.co.weltalin.android.haas.service

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
import androidx.annotation.VisibleForTesting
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

internal class SaveLocationBackgroundService :
    IntentService(TAG) {

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var saveLocationUseCase: SaveHaasLocationUseCase

    /**
     * Created in onCreate with the scheduler's listener and passed to all three use cases, so they
     * report into one state object.
     */
    private lateinit var state: HaasSdkState

    /**
     * SupervisorJob keeps one failing child from cancelling the whole scope; onDestroy cancels it,
     * which cancels any use-case coroutine still running.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        SdkLog.debug(TAG, "onCreate")
        super.onCreate()
        state = HaasSdkState(ServiceType.SaveLocationBackgroundService, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        saveLocationUseCase = SaveHaasLocationUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()

        job.cancel()
    }

    /**
     * runBlocking holds the worker thread until every step is joined, so the next queued intent
     * cannot start early.
     */
    override fun onHandleIntent(intent: Intent?) = runBlocking {

        SdkLog.debug(TAG, "onHandleIntent")

        // バックグランドのタスクはAndroid7.0以上が対象
        if (!hasN()) return@runBlocking

        // 開始前に待機(既定10sec)
        delay(DELAY_TIME)

        // Written inside the callbacks on ioScope and read only after join() returns.
        var shouldStop = false
        checkForceStopUseCase.invoke(
            ioScope,
            FeatureType.HAAS
        ) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
            if (isForceStopped) {
                shouldStop = true
                stopSelf()
            }
        }.join()
        if (shouldStop) return@runBlocking

        checkLocationOptInUseCase.invoke(ioScope, Unit) { isGranted ->
            SdkLog.debug(TAG, "isGranted = $isGranted")
            if (!isGranted) {
                shouldStop = true
                stopSelf()
            }
        }.join()
        if (shouldStop) return@runBlocking

        saveLocationUseCase.invoke(ioScope, Unit) { locations ->
            locations.collect()
            stopSelf()
        }.join()
    }

    internal companion object {
        internal val TAG = SaveLocationBackgroundService::class.java.simpleName

        @VisibleForTesting
        internal var DELAY_TIME = 10000L
    }
}
