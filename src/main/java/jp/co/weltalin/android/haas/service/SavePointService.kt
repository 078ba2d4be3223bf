/*
 * Runs as a background IntentService that, for each intent, waits a fixed delay and then runs
 * three use cases in strict order on a shared IO scope: a force-stop check, a location opt-in
 * check, then saving a point. The first two callbacks set a shared stopped flag and call stopSelf
 * when their check fails, and the handler returns before the next step. All three share one
 * HaasSdkState built in onCreate, and each returned job is joined so the worker thread blocks
 * until it finishes.
 */
package jp.co.weltalin.android.haas.service

import android.app.IntentService
import android.content.Intent
import android.os.IBinder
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class SavePointService : IntentService(TAG) {

    /**
     * A SupervisorJob keeps one failing child from cancelling its siblings; cancelling it in
     * onDestroy cancels any coroutine still running in ioScope.
     */
    private val job = SupervisorJob()
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + job)
    private lateinit var state: HaasSdkState

    private lateinit var savePointUseCase: SavePointUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase

    companion object {
        val TAG = SavePointService::class.java.simpleName
        /**
         * Milliseconds to wait at the start of each intent, so 10000 means 10 seconds; mutable
         * within the module.
         */
        internal var DELAY_TIME = 10000L
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        SdkLog.debug(TAG, "onCreate")
        super.onCreate()
        val type = ServiceType.SavePointService
        val listener = HaasJobScheduler.stateListener
        // Built before the use cases because each receives it.
        state = HaasSdkState(type, listener)

        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        savePointUseCase = SavePointUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()
        job.cancel()
    }

    override fun onHandleIntent(intent: Intent?) {
        runBlocking {
            SdkLog.debug(TAG, "onHandleIntent")
            // Does no work at all when hasN() is false.
            if (!hasN()) return@runBlocking

            delay(DELAY_TIME)

            var stopped = false
            checkForceStopUseCase(
                scope = ioScope,
                params = FeatureType.SV
            ) {
                SdkLog.debug(TAG, "isForceStopped = $it")
                if (it) {
                    stopped = true
                    stopSelf()
                }
            }.join()
            // Without this return, a force-stopped feature would still reach the opt-in check and
            // the save.
            if (stopped) return@runBlocking
            checkLocationOptInUseCase(
                scope = ioScope,
                params = Unit
            ) {
                SdkLog.debug(TAG, "isGranted = $it")
                if (!it) {
                    stopped = true
                    stopSelf()
                }
            }.join()
            if (stopped) return@runBlocking
            savePointUseCase(
                scope = ioScope,
                params = SavePointUseCaseParameter(getAccessToken(applicationContext)),
            ) {
                // collect() with no arguments drains the flow, so stopSelf runs only after it
                // completes.
                it.collect()
                stopSelf()
            }.join()
        }
    }
}
