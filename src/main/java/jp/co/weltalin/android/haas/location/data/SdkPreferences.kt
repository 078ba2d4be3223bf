/*
 * Keeps the location SDK's stored values in a private SharedPreferences file named
 * "haas-sdk-location". Each value is a property delegated to LongPrefs or HourlyCounterPrefs,
 * which read and write this file under the key constants in the companion object.
 */
package jp.co.weltalin.android.haas.location.data

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.data.BasePreferences

class SdkPreferences(
    context: Context
) : BasePreferences() {

    /**
     * Opened once at construction, and every delegate below reads and writes through this same
     * instance.
     */
    override val preference: SharedPreferences =
        context.getSharedPreferences("haas-sdk-location", Context.MODE_PRIVATE)

    /**
     * Reads 0 until it is first written.
     */
    var lastCheckSensorEvent: Long by LongPrefs(preference, LAST_CHECK_SENSOR_EVENT, 0L)

    // 1時間の送信回数
    var sendDataCount: Int by HourlyCounterPrefs(preference, SEND_COUNT)

    companion object {
        private const val SEND_COUNT = "send_count"
        private const val LAST_CHECK_SENSOR_EVENT = "last_check_sensor_event"
        private val TIMEOUT_LOCATION_KEY = TimeUnit.HOURS.toMillis(24)
        private const val LOCATION_KEY_VERSION = "location_key_version"
    }
}
