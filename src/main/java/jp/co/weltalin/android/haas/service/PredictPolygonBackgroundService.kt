/*
 * Runs one polygon-based prediction for each incoming intent on the IntentService worker thread,
 * using runBlocking to hold that thread until each step's coroutine has finished. After a delay it
 * checks the force-stop flag for SV_POLYGON, then location opt-in, and only when neither stops it
 * does it fetch an access token and run PredictPolygonUseCase. Each check's callback can set the
 * local shouldStop flag and call stopSelf. All three use cases share the state objects built in
 * onCreate, which report through listeners held on HaasJobScheduler, and they launch on ioScope,
 * which onDestroy cancels.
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
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

/**
 * PredictPolygonBackgroundService
 *
 * @constructor Create empty Predict polygon background service
 */
/**
 * 推定サービス
 */
internal class PredictPolygonBackgroundService : IntentService(TAG) {
    /**
     * Binding is not supported, so work arrives only through started intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private val job = SupervisorJob()
    private val ioScope = CoroutineScope(Dispatchers.IO + job)
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    private lateinit var state: HaasSdkState
    private lateinit var polygonState: HaasSdkSvPolygonState
    private lateinit var predictUseCase: PredictPolygonUseCase

    override fun onCreate() {
        super.onCreate()
        state = HaasSdkState(
            service = ServiceType.PredictPolygonBackgroundService,
            listener = HaasJobScheduler.stateListener
        )
        polygonState = HaasSdkSvPolygonState(listener = HaasJobScheduler.polygonLogListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        predictUseCase = PredictPolygonUseCase(applicationContext, state, polygonState)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()
        job.cancel()
    }

    override fun onHandleIntent(intent: Intent?) {
        runBlocking {
            SdkLog.debug(TAG, "onHandleIntent")
            // When hasN() is false the intent ends before the delay or any check.
            if (!hasN()) return@runBlocking

            // With the default DELAY_TIME of 10000 ms, the worker thread waits 10 s before the
            // checks begin.
            delay(DELAY_TIME) // 処理開始前に遅延する

            // 強制停止フラグの状態を確認する
            var shouldStop = false
            val forceStopJob = checkForceStopUseCase.invoke(
                ioScope,
                FeatureType.SV_POLYGON
            ) { isForceStopped ->
                SdkLog.debug(TAG, "isForceStopped = $isForceStopped")
                if (isForceStopped) {
                    shouldStop = true
                    stopSelf()
                }
            }
            // Joining makes sure the callback has had its chance to set shouldStop before the flag
            // is read; without it the check below would race the IO coroutine.
            forceStopJob.join()
            if (shouldStop) return@runBlocking

            // 位置情報権限オプションを確認する
            val locationJob = checkLocationOptInUseCase.invoke(
                ioScope,
                Unit
            ) { isGranted ->
                SdkLog.debug(TAG, "isGranted = $isGranted")
                if (!isGranted) {
                    shouldStop = true
                    stopSelf()
                }
            }
            locationJob.join()
            // This uses the same join-then-check order as the force-stop step, so prediction runs
            // only when opt-in is granted.
            if (shouldStop) return@runBlocking

            // The token is read only after both checks pass, so a stopped run never fetches it.
            val accessToken = getAccessToken(applicationContext)
            val predictJob = predictUseCase.invoke(
                ioScope,
                PredictPolygonUseCaseParameter(
                    accessToken = accessToken
                )
            ) {
                stopSelf() // 処理の完了時に終了
            }
            // Joining keeps runBlocking, and so onHandleIntent, open until the prediction job
            // completes, so the next queued intent waits for it.
            predictJob.join()
        }
    }

    companion object {
        internal const val TAG = "PredictPolygonBackgroundService"
        /**
         * Because this is a var, other code can change the delay before an intent is handled.
         */
        internal var DELAY_TIME: Long = 10000
    }
}
