/*
 * Sends analytics events through CustomLogSender and tags each with a service key. Both public
 * entry points lead into doLogEvent, which first waits for CustomLogger to report started. If it
 * never does, nothing is sent and false is returned. The passed params map is changed in place, so
 * callers see the added keys.
 */
package jp.co.weltalin.android.haas.core.logger

import android.content.Context
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.customlog.CustomLogSender
import jp.co.weltalin.android.customlog.CustomLogger
import kotlinx.coroutines.delay

/**
 * ロガー共通のイベントモデルです。
 *
 */
internal class LoggerEvent(private val context: Context) {

    companion object {
        private const val KEY_MEASUREMENT_AT = "meas_ts"
        private const val KEY_KIND = "log_kind"
        private const val KEY_SDK_VERSION = "sdk_ver"
        private const val KEY_SERVICE = "service"
        private const val KEY_SOURCE_TYPE = "src_type"

        private const val KEY_EVENT_NAME_SV = "action_storevisit"

        private const val TAG = "LoggerEvent"

        /**
         * The logger gets up to five checks one second apart, with no wait after the last, so
         * getSender gives up after about four seconds.
         */
        private const val WAIT_COUNT = 5
        private val WAIT_INTERVAL = TimeUnit.SECONDS.toMillis(1)
    }

    suspend fun doLogEventHAAS(eventName: String, params: HashMap<String, String>): Boolean {
        return doLogEvent(eventName, ServiceKey.HAAS, params)
    }

    /**
     * HaaS、BG を StoreVisit のロガーに出すメソッドです。
     * @param kind ログ区分
     * @param measurementAt ログ取得
     * @param srcType BG か HaaS のログ取得
     * @param params 送信パラメータ
     */
    suspend fun doLogEventSV(
        kind: String,
        measurementAt: Long,
        srcType: String,
        params: HashMap<String, String>
    ): Boolean {
        // These lines write into the caller's map and overwrite any existing values under these
        // keys.
        params[KEY_KIND] = kind
        params[KEY_MEASUREMENT_AT] = measurementAt.toString()
        params[KEY_SDK_VERSION] = "2.1.1"
        params[KEY_SOURCE_TYPE] = srcType
        return doLogEvent(KEY_EVENT_NAME_SV, ServiceKey.SV, params)
    }

    /**
     * ロガーにログを出すメソッドです。
     * @param eventName イベント名
     * @param serviceKey サービス名
     * @param params 送信パラメータ
     */
    private suspend fun doLogEvent(
        eventName: String,
        serviceKey: ServiceKey,
        params: HashMap<String, String>
    ): Boolean {
        // When this returns false, KEY_SERVICE is not added to params.
        val sender = getSender() ?: return false
        params[KEY_SERVICE] = serviceKey.value
        sender.logEvent(eventName, params)
        return true
    }

    /**
     * lib の Log 管理クラス
     */
    private suspend fun getSender(): CustomLogSender? {
        repeat(WAIT_COUNT) { count ->
            if (CustomLogger.getInstance().isStarted) {
                // Because repeat is inline, this return leaves getSender at once.
                return CustomLogSender(context.applicationContext)
            }
            // 最後の試行の後は待たない
            if (count < WAIT_COUNT - 1) {
                delay(WAIT_INTERVAL)
            }
        }
        return null
    }
}
