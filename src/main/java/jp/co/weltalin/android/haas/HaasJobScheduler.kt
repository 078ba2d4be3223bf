/*
 * Process-wide singleton that drives the SDK's background work from launch options and accepts
 * locations pushed in by the host app. Its first construction cancels job ids and a unique work
 * name left over from earlier schedules. addLocation hands a location to predictEdge tagged as an
 * external source. schedule reads the login state on IO, then on the main thread updates network
 * logging and schedules the last-location, without-permission and multi-app facades in that order.
 * Facades and preferences are rebuilt on every property read.
 */
package jp.co.weltalin.android.haas

import android.annotation.SuppressLint
import android.app.job.JobScheduler
import android.content.Context
import android.location.Location

import androidx.work.WorkManager

import com.google.android.gms.location.LocationResult

import jp.co.weltalin.android.haas.data.SdkPreferences
import jp.co.weltalin.android.haas.domain.LastLocationJobFacade
import jp.co.weltalin.android.haas.domain.MultiAppJobFacade
import jp.co.weltalin.android.haas.domain.WithoutPermissionJobFacade
import jp.co.weltalin.android.haas.storevisit.predict.area.HaasSdkSvAreaState
import jp.co.weltalin.android.haas.storevisit.predict.common.domain.LocationSource
import jp.co.weltalin.android.haas.storevisit.predict.polygon.util.HaasSdkSvPolygonState
import jp.co.weltalin.android.haas.util.HaasSdkState
import jp.co.weltalin.android.haas.util.isLoggedIn
import jp.co.weltalin.android.haas.util.predictEdge

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * HAASの外部ライブラリにおける、JobScheduler、スケジュール操作クラス.
 * @property context Context
 */
@Suppress("MemberVisibilityCanBePrivate")
class HaasJobScheduler private constructor(private val context: Context) {

    /**
     * SDKの起動オプション.
     * @property haasEnabled 1:ENABLED or 3:NG HAASの有効化。
     * @property storeVisitEnabled 1:ENABLED or 3:NG 来店推定の有効化。
     * @property sensorDataRetrieveEnabled 1:ENABLED or 3:NG センサー情報の取得の有効化。
     * @property lastLocationSendEnabled 1:ENABLED or 3:NG ラストロケーションの送信の有効化。
     */
    data class LaunchOptions(
        var haasEnabled: Int = NG,
        var storeVisitEnabled: Int = NG,
        var sensorDataRetrieveEnabled: Int = NG,
        var lastLocationSendEnabled: Int = NG,
        var serviceKey: String = "",
        var storeVisitSendOptions: Map<String, String> = mapOf()
    ) {

        companion object {
            /**
             * 有効なフラグ.
             */
            const val ENABLED = 1

            /**
             * 無効なフラグ(NotGood)
             */
            const val NG = 3
        }

        /**
         * Prints storeVisitEnabled first and omits lastLocationSendEnabled, serviceKey and the
         * send options; for example, haasEnabled = 1 with the rest left at NG prints
         * LaunchOp(3,1,3).
         */
        override fun toString(): String {
            return "LaunchOp($storeVisitEnabled,$haasEnabled,$sensorDataRetrieveEnabled)"
        }
    }

    /**
     * A getter, not a stored field: every read creates a new facade with a new SdkPreferences, so
     * no facade instance is kept between calls.
     */
    private val multiAppJob: MultiAppJobFacade
        get() = MultiAppJobFacade(context, preferences = sdkPreferences)

    private val lastLocationJob: LastLocationJobFacade
        get() = LastLocationJobFacade(context)

    private val withoutPermissionJob: WithoutPermissionJobFacade
        get() = WithoutPermissionJobFacade(context)

    private val sdkPreferences: SdkPreferences
        get() = SdkPreferences(context)

    /**
     * Runs once per instance; because getInstance keeps a single instance, this cleanup happens on
     * the first getInstance call in each process.
     */
    init {
        // 廃止済みルール：既存のジョブスケジュールのキャンセル
        val jobScheduler =
            context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        jobScheduler.cancel(LEGACY_JOB_ID_SAVE_POINT)
        jobScheduler.cancel(LEGACY_JOB_ID_SAVE_HAAS_LOCATION)
        jobScheduler.cancel(LEGACY_JOB_ID_SEND_POINT)
        jobScheduler.cancel(LEGACY_JOB_ID_SEND_LOCATION)
        jobScheduler.cancel(LEGACY_JOB_ID_SENSOR_EVENT_JOB)
        jobScheduler.cancel(LEGACY_JOB_ID_USER_BASIC_INFO)
        jobScheduler.cancel(LEGACY_JOB_ID_SEND_LAST_LOCATION)
        jobScheduler.cancel(LEGACY_JOB_ID_SAVE_SV_LOCATION)
        jobScheduler.cancel(LEGACY_JOB_ID_SET_SCHEDULE)
        WorkManager.getInstance(context).cancelUniqueWork(LEGACY_WORK_NAME_SEND_LOCATION)
    }

    /**
     * 位置情報のサービスである android.location.Location を外部から設定する.
     * @param location 端末の位置情報
     */
    fun addLocation(location: Location) {
        predictEdge(location, context, LocationSource.ExternLocation)
    }

    /**
     * 位置情報のサービスである com.google.android.gms.location.LocationResult を外部から設定する.
     * @param result LocationResult
     */
    fun addLocation(result: LocationResult) {
        // Only the most recent location in the result is used; a result with no last location does
        // nothing.
        result.lastLocation?.let {
            addLocation(it)
        }
    }

    /**
     * 指定したオプションからSDKの各機能を制御する.
     * @param params LaunchOptions
     */
    fun schedule(params: LaunchOptions, isLoginStateChanged: Boolean = false) {
        // A fresh IO scope per call, so schedule returns at once and the scheduling below finishes
        // later, off the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            val isLoggedIn = isLoggedIn(context)

            // Switching to Main keeps the login lookup on IO but runs the logging update and the
            // three facade schedules on the main thread, one after another.
            withContext(Dispatchers.Main) {
                HaasNetworkLogging.updateLoginState(context, isLoggedIn)

                lastLocationJob.schedule(isLoggedIn, params)
                withoutPermissionJob.schedule()
                // isLoginStateChanged, false by default, reaches only the multi-app facade.
                multiAppJob.schedule(params, isLoginStateChanged)
            }
        }
    }

    /**
     * Unlike schedule, runs synchronously on the caller's thread, skips the login lookup and
     * touches only the multi-app facade.
     */
    internal fun scheduleInternal(params: LaunchOptions) {
        multiAppJob.scheduleInternal(params)
    }

    internal fun cancelInternal() {
        multiAppJob.cancelInternal()
    }

    companion object {
        private const val TAG = "HaasJobScheduler"
        internal const val LEGACY_WORK_NAME_SEND_LOCATION =
            "haas-periodic-work-send-location"
        internal const val WORK_NAME_SAVE_EXTERN_LOCATION =
            "haas-one-time-work-save-location"

        /**
         * Ids cancelled in init; changing a value would leave a job scheduled under the old id
         * uncancelled.
         */
        internal const val LEGACY_JOB_ID_SAVE_POINT = 1734930001
        internal const val LEGACY_JOB_ID_SAVE_HAAS_LOCATION = 1734930002
        internal const val LEGACY_JOB_ID_SEND_POINT = 1734930003
        internal const val LEGACY_JOB_ID_SEND_LOCATION = 1734930004
        internal const val LEGACY_JOB_ID_SENSOR_EVENT_JOB = 1734930005
        internal const val LEGACY_JOB_ID_USER_BASIC_INFO = 1734930006
        internal const val LEGACY_JOB_ID_SEND_LAST_LOCATION = 1734930007
        internal const val LEGACY_JOB_ID_SAVE_SV_LOCATION = 1734930008
        internal const val LEGACY_JOB_ID_SET_SCHEDULE = 1734931000

        internal const val JOB_ID_SEND_AGOOP = 1734932000

        /**
         * getInstance stores only the application context, so holding it statically does not keep
         * an activity alive.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: HaasJobScheduler? = null

        internal var stateListener: HaasSdkState.HaasSdkStateListener? = null
        internal var polygonLogListener: HaasSdkSvPolygonState.HaasSdkSvPolygonListener? = null
        internal var areaLogListener: HaasSdkSvAreaState.HaasSdkSvAreaListener? = null

        /**
         * [HaasJobScheduler]のインスタンス.
         * @param context Context
         */
        fun getInstance(context: Context): HaasJobScheduler {
            // Double-checked creation: the unlocked read returns an existing instance, and the
            // second check inside the lock stops two threads from both constructing one; the
            // context passed after the first call is ignored.
            return instance ?: synchronized(this) {
                instance ?: HaasJobScheduler(context.applicationContext).also { instance = it }
            }
        }
    }
}
