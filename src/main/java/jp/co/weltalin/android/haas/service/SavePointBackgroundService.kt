/*
 * Handles each incoming intent by waiting DELAY_TIME milliseconds, then running three use cases in
 * order on an IO scope: a force-stop check for FeatureType.SV, a location opt-in check, and the
 * point-saving task with the current access token. All three share one HaasSdkState built in
 * onCreate, so onCreate must run before any intent is handled. Each check reports through a
 * callback that sets a shared flag and calls stopSelf, and that flag ends the handling before the
 * next step starts. onDestroy cancels the scope's job, which cancels any coroutine still running.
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

internal class SavePointBackgroundService : IntentService(TAG) {

    /**
     * A SupervisorJob keeps one failed use-case coroutine from cancelling the whole scope, and
     * cancelling it in onDestroy ends every coroutine launched in ioScope.
     */
    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)

    private lateinit var state: HaasSdkState
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var savePointUseCase: SavePointUseCase

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        SdkLog.debug(TAG, "onCreate")
        super.onCreate()

        state = HaasSdkState(ServiceType.SavePointBackgroundService, HaasJobScheduler.stateListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        savePointUseCase = SavePointUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()
        job.cancel()
    }

    /**
     * runBlocking holds the IntentService worker thread until every joined job finishes, so
     * intents are handled one at a time and each step sees the previous step's result.
     */
    override fun onHandleIntent(intent: Intent?) = runBlocking {

        SdkLog.debug(TAG, "onHandleIntent")

        if (!hasN()) return@runBlocking

        // add delay
        delay(DELAY_TIME)

        // check force stop
        var stopped = false
        // join waits for the returned job before stopped is read, so the check below sees whatever
        // value the callback set.
        checkForceStopUseCase(ioScope, FeatureType.SV) { isForceStopped ->

                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (isForceStopped) {
                    stopped = true
                    stopSelf()
                }
            }
            .join()
        if (stopped) return@runBlocking

        // check all permission
        checkLocationOptInUseCase(ioScope, Unit) { isGranted ->
                SdkLog.debug(TAG, "isGranted = $isGranted")
                if (!isGranted) {
                    stopped = true
                    stopSelf()
                }
            }
            .join()
        if (stopped) return@runBlocking

        // execute main task
        savePointUseCase(
                ioScope,
                SavePointUseCaseParameter(accessToken = getAccessToken(applicationContext)),
            ) { it.collect(); stopSelf() }
            .join()
    }

    companion object {

        const val TAG = "SavePointBackgroundService"

        /**
         * The value is in milliseconds, so the default of 10_000 waits ten seconds per intent, and
         * it is a var so it can be changed at runtime.
         */
        internal var DELAY_TIME: Long = 10_000
    }
}
