/*
 * Waits a fixed delay, checks two conditions in turn and then saves location data, all from a
 * background intent service. onCreate builds one HaasSdkState and shares it with all three use
 * cases. onHandleIntent runs each use case on ioScope and joins it before starting the next, so
 * the force-stop check finishes before the opt-in check, and that finishes before the save. A
 * shared stopped flag, set from the callbacks, ends the handler early when either check fails.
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
import jp.co.weltalin.android.haas.location.domain.SaveHaasLocationUseCase
import jp.co.weltalin.android.haas.model.FeatureType
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class SaveHaasLocationService : IntentService(TAG) {

    companion object {
        internal val TAG = SaveHaasLocationService::class.java.simpleName
        /**
         * Wait in milliseconds before any check runs; 10000 gives ten seconds.
         */
        internal var DELAY_TIME = 10000L // 10sec
    }

    private lateinit var state: HaasSdkState
    /**
     * With a SupervisorJob, one failed child coroutine does not cancel the others in ioScope;
     * onDestroy cancels them all.
     */
    private val job: CompletableJob = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var saveLocationUseCase: SaveHaasLocationUseCase

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        SdkLog.debug(TAG, "onCreate")
        super.onCreate()
        state = HaasSdkState(ServiceType.SaveHaasLocationService, HaasJobScheduler.stateListener)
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
     * runBlocking holds the worker thread until every join below returns.
     */
    override fun onHandleIntent(intent: Intent?) = runBlocking {
        SdkLog.debug(TAG, "onHandleIntent")
        // Returns at once without doing any work when hasN() is false.
        if (hasN().not()) {
            return@runBlocking
        }

        delay(DELAY_TIME)

        // Set inside the callbacks and read only after join, so each check sees the callback's
        // result.
        var stopped = false
        checkForceStopUseCase.invoke(ioScope, FeatureType.HAAS) { isForceStopped ->
            SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
            if (isForceStopped) {
                stopped = true
                stopSelf()
            }
        }.join()
        if (stopped) {
            return@runBlocking
        }

        checkLocationOptInUseCase.invoke(ioScope, Unit) { isGranted ->
            SdkLog.debug(TAG, "isGranted = $isGranted")
            if (isGranted.not()) {
                stopped = true
                stopSelf()
            }
        }.join()
        if (stopped) {
            return@runBlocking
        }

        saveLocationUseCase.invoke(ioScope, Unit) { locations ->
            locations.collect()
            stopSelf()
        }.join()
    }
}
