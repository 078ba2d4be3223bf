/*
 * An IntentService that, for each intent, waits a fixed delay, stops early if the SV_LOCATION
 * feature is force-stopped or location opt-in is denied, then stores a store-visit location for
 * each one it receives and may run a polygon prediction for each. onCreate builds every use case
 * around one shared HaasSdkState, so all checks report through the same state listener.
 * onHandleIntent joins each launched job inside runBlocking, so the worker thread stays busy until
 * every step ends. onDestroy cancels the shared job, which ends any coroutine still running in
 * ioScope.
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
import com.google.android.gms.location.LocationResult
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.SaveLocationUseCase
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.SaveLocationUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCase
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.PredictPolygonUseCaseParameter
import jp.co.weltalin.android.haas.storevisit.predict.polygon.domain.SaveSvLocationUseCase
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.ServiceType
import jp.co.weltalin.android.haas.util.getAccessToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking

internal class SaveSvLocationService : IntentService(TAG) {
    companion object {
        internal val TAG = SaveSvLocationService::class.java.simpleName

        /**
         * Pause in milliseconds before each intent's checks; 10000L is 10 seconds. It is a var, so
         * code in the module can change it.
         */
        internal var DELAY_TIME = 10000L
    }

    /**
     * A SupervisorJob lets one failing child coroutine fail without cancelling its siblings or
     * ioScope itself.
     */
    private val job = SupervisorJob()
    internal val ioScope = CoroutineScope(Dispatchers.IO + job)

    /**
     * These lateinit fields are assigned in onCreate, which runs before any onHandleIntent call.
     */
    private lateinit var state: HaasSdkState
    private lateinit var polygonState: HaasSdkSvPolygonState
    private lateinit var checkForceStopUseCase: CheckForceStopUseCase
    private lateinit var checkLocationOptInUseCase: CheckLocationOptInUseCase
    internal lateinit var predictUseCase: PredictPolygonUseCase
    internal lateinit var saveLocationUseCase: SaveSvLocationUseCase
    private lateinit var storeLocationUseCase: SaveLocationUseCase

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        state =
            HaasSdkState(ServiceType.SaveSvLocationService, HaasJobScheduler.stateListener)
        polygonState =
            HaasSdkSvPolygonState(HaasJobScheduler.polygonLogListener)
        checkForceStopUseCase = CheckForceStopUseCase(applicationContext, state)
        checkLocationOptInUseCase = CheckLocationOptInUseCase(applicationContext, state)
        predictUseCase = PredictPolygonUseCase(applicationContext, state, polygonState)
        saveLocationUseCase = SaveSvLocationUseCase(applicationContext, state)
        storeLocationUseCase = SaveLocationUseCase(applicationContext, state)
    }

    override fun onDestroy() {
        SdkLog.debug(TAG, "onDestroy")
        super.onDestroy()
        // Cancelling the parent job cancels every coroutine still launched in ioScope.
        job.cancel()
    }

    /**
     * IntentService handles intents one at a time on its worker thread, and runBlocking holds that
     * thread until all joined work completes.
     */
    override fun onHandleIntent(intent: Intent?) {
        runBlocking {
            SdkLog.debug(TAG, "onHandleIntent")
            if (!hasN()) {
                // AndroidM以下をリジェクト
                return@runBlocking
            }
            delay(DELAY_TIME)
            // Set by the callbacks below. Because each job is joined before the flag is read, the
            // value is final by then. stopSelf does not end this block, so the early returns are
            // what stop the flow.
            var stopped = false
            checkForceStopUseCase.invoke(
                ioScope, FeatureType.SV_LOCATION
            ) {
                SdkLog.debug(TAG, "isForceStopped = $it")
                if (it) {
                    stopped = true
                    stopSelf()
                }
            }.join()
            if (stopped) return@runBlocking
            checkLocationOptInUseCase.invoke(
                ioScope, Unit
            ) {
                SdkLog.debug(TAG, "isGranted = $it")
                if (!it) {
                    stopped = true
                    stopSelf()
                }
            }.join()
            if (stopped) return@runBlocking

            // Read once and reused for every stored location and every prediction.
            val accessToken = getAccessToken(applicationContext)

            // The inner job is joined inside this callback, so joining the outer job waits for
            // saving and prediction too.
            checkForceStopUseCase.invoke(
                ioScope, FeatureType.SV_POLYGON
            ) { isPolygonForceStopped ->
                saveLocationUseCase.invoke(ioScope, Unit) { locations ->
                    // Up to 9 locations, each saved as a store-visit location before it is used.
                    val predictValues = locations.onEach {
                        storeLocationUseCase.execute(
                            SaveLocationUseCaseParameter(accessToken, LocationResult.create(listOf(it)), LocationSource.SvLocation)
                        )
                    }
                    // onEach is lazy and stores nothing until the flow is collected. That is why
                    // both branches collect: the empty collect still stores every location while
                    // skipping prediction.
                    if (isPolygonForceStopped) {
                        // SDKが強制停止しているため予測値をトリガーとするポリゴン利用はしない
                        predictValues.collect()
                    } else {
                        predictValues.collect {
                            // This runs once per location, after that location is stored, but the
                            // parameter carries only the token and not the location.
                            predictUseCase.execute(PredictPolygonUseCaseParameter(accessToken))
                        }
                    }
                }.join()
            }.join()
        }
    }
}
