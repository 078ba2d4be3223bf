/*
 * Collects surrounding-point readings on a fixed 15-second schedule until ten attempts have
 * succeeded or nine minutes pass, and reports each step to other components through broadcast
 * intents. For each tick it reads data from the repository. It then either uploads the data with
 * the caller's parameters or just assigns a random UUID. Successful attempts broadcast the UUID
 * and string lists of Wi-Fi, GPS and sensor data, while failed ones broadcast an error code. A
 * started broadcast always comes first and a finished broadcast comes last.
 */
package jp.co.weltalin.android.haas.storevisit.checkin.domain

import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.haas.core.domain.UseCase
import jp.co.weltalin.android.haas.core.model.sensor.toStringList
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.checkin.data.repository.CheckInRepository
import jp.co.weltalin.android.haas.storevisit.common.model.toStringList
import jp.co.weltalin.android.haas.storevisit.common.util.HaasSdkSvState
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.channels.TickerMode
import java.util.UUID

/**
 * 周辺地点データ取得ユースケース
 */
internal class CheckInUseCase(
    private val context: Context,
    state: HaasSdkSvState
) : UseCase<CheckInUseCaseParameter, Unit>() {

    override suspend fun execute(parameter: CheckInUseCaseParameter) {
        SdkLog.debug(TAG, "execute")
        notifyStarted()

        // The limit is 9 × 60 × 1000 = 540000 ms, which allows about 36 ticks at 15 s each. On
        // expiry the block returns null, and execution falls through to the finished broadcast.
        withTimeoutOrNull(TIMEOUT_MSEC) {
            // The first tick arrives immediately. In FIXED_DELAY mode each later tick comes 15 s
            // after the previous one was received, so slow repository calls push later ticks back.
            val sensorTicker = ticker(delayMillis = SENSOR_INTERVAL_MSEC, initialDelayMillis = 0L, mode = TickerMode.FIXED_DELAY)
            try {

            var count = 0
            // Only successes raise the count, and a failure simply waits for the next tick. Ten
            // successes therefore need at least ten ticks, roughly 135 s.
            while (count < REQUIRED_DATA_SIZE) {
                SdkLog.debug(TAG, "waiting...")
                sensorTicker.receive()

                SdkLog.debug(TAG, "get surrounding point data...")
                val data = checkInRepository.getData()
                if (data == null) {
                    notifyFailure(ERROR_CODE_SCAN)
                    SdkLog.warn(TAG, "request failed.")
                    continue
                }

                // When nothing is sent, a locally generated UUID makes the attempt count as a
                // success.
                val uuid = if (parameter.sendToServer) {
                    checkInRepository.addData(
                        parameter.gid,
                        parameter.accessToken,
                        parameter.floor,
                        parameter.position,
                        data,
                        parameter.cassette
                    )
                } else {
                    UUID.randomUUID()
                }
                if (uuid != null) {
                    count += 1
                    notifySuccess(uuid, data.wifi?.toStringList(), data.gps?.toStringList(), data.sensorData?.toStringList())
                    SdkLog.debug(TAG, "success. uuid=${uuid}")
                } else {
                    notifyFailure(ERROR_CODE_NETWORK)
                    SdkLog.warn(TAG, "request failed.")
                }
            }
            } finally {
                // The ticker is cancelled both on normal completion and on timeout cancellation,
                // so its producer stops.
                sensorTicker.cancel()
            }
        }

        // The same broadcast is sent after ten successes and after a timeout, so receivers cannot
        // tell the two apart from this intent alone.
        notifyFinished()
        SdkLog.debug(TAG, "finished")
    }

    private fun notifyStarted() {
        context.sendBroadcast(Intent().apply {
            action = ACTION_CHECKIN_STARTED
        })
    }

    private fun notifyFinished() {
        context.sendBroadcast(Intent().apply {
            action = ACTION_CHECKIN_FINISHED
        })
    }

    private fun notifySuccess(uuid: UUID, wifi: ArrayList<String>?, gps: ArrayList<String>?, sensor: ArrayList<String>?) {
        context.sendBroadcast(Intent().apply {
            action = ACTION_CHECKIN_SUCCEEDED
            putExtra(EXTRA_UUID, uuid)
            // Null lists are replaced with empty ones, so receivers always find all three extras.
            putStringArrayListExtra(EXTRA_WIFI_DATA, wifi ?: arrayListOf())
            putStringArrayListExtra(EXTRA_GPS_DATA, gps ?: arrayListOf())
            putStringArrayListExtra(EXTRA_SENSOR_DATA, sensor ?: arrayListOf())
        })
    }

    private fun notifyFailure(errorCode: Int) {
        context.sendBroadcast(Intent().apply {
            action = ACTION_CHECKIN_FAILED
            putExtra(EXTRA_ERROR_CODE, errorCode)
        })
    }

    companion object {
        private const val TAG = "CheckInUseCase"

        private const val TIMEOUT_MSEC = 9 * 60 * 1000L
        private const val SENSOR_INTERVAL_MSEC = 15 * 1000L

        const val ACTION_CHECKIN_STARTED = "checkin_started"
        const val ACTION_CHECKIN_FINISHED = "checkin_finished"
        const val ACTION_CHECKIN_SUCCEEDED = "checkin_succeeded"
        const val ACTION_CHECKIN_FAILED = "checkin_failed"

        const val EXTRA_UUID = "uuid"
        const val EXTRA_WIFI_DATA = "wifi_data"
        const val EXTRA_BLE_DATA = "ble_data"
        const val EXTRA_GPS_DATA = "gps_data"
        const val EXTRA_SENSOR_DATA = "sensor_data"

        const val EXTRA_ERROR_CODE = "error_code"

        const val ERROR_CODE_NETWORK = 1
        const val ERROR_CODE_SCAN = 2

        private const val REQUIRED_DATA_SIZE = 10
    }

    private val checkInRepository = CheckInRepository(context, state)
}
