/*
 * Stores sensor readings as rows in a local database and collects live battery-temperature and
 * pressure readings for a limited time. Each live reading comes from a receiver model that is
 * registered on the main dispatcher and drained on the IO dispatcher, and each value is handed to
 * a callback supplied by the caller. Rows are written by addData, marked as sent by id through
 * updateAlreadySent, and pruned by clearStatus, all through DBExecutor.execute. Only the
 * temperature pass reports its start and completion through the shared state object.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.content.Context
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.model.Result
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.data.database.DBExecutor
import jp.co.weltalin.android.haas.location.data.database.SensorEventTable
import jp.co.weltalin.android.haas.location.data.sensor.BatteryTemperatureModelImpl
import jp.co.weltalin.android.haas.location.data.sensor.PressureModelImpl
import jp.co.weltalin.android.haas.location.model.BatteryTemperatureData
import jp.co.weltalin.android.haas.location.model.PressureData
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSensorEventStatusType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.ReceiveChannel

internal class SensorEventDataSource(
    private val context: Context,
    private val state: HaasSdkHaasState
) {
    private companion object {
        private const val TAG = "SensorEventDataSource"
        /**
         * Sixty seconds becomes 60000 ms, which bounds the whole temperature collection loop.
         */
        private val TEMPERATURE_TIMEOUT_MSEC = TimeUnit.SECONDS.toMillis(60)
        private val PRESSURE_TIMEOUT_MSEC = TimeUnit.SECONDS.toMillis(5)
        // 5 days
        private val SENSOR_DATA_EXPIRED = TimeUnit.DAYS.toMillis(5)
    }

    /**
     * A new model is created on every collection call, and the finally block unregisters whichever
     * model was assigned most recently.
     */
    private lateinit var sensorEventModel: BatteryTemperatureModelImpl
    private lateinit var pressureEventModel: PressureModelImpl

    suspend fun addData(batteryTemperature: BatteryTemperatureData? = null, pressure: PressureData? = null) {
        // Keeps only the version text before a "(", so "23.45.12 (190400-123)" becomes "23.45.12".
        // Any failure, such as the package not being found, leaves psVersion null.
        val psVersion = runCatching {
            context.packageManager.getPackageInfo("com.google.android.gms", 0)
                .versionName.let {
                    val bracketIndex = it.indexOf("(")
                    if (bracketIndex > 0) {
                        it.substring(0, bracketIndex).trim()
                    } else {
                        it
                    }
                }
        }.getOrNull()

        // Each call inserts one row. Either reading may be null, and the timestamp is the time of
        // insertion.
        DBExecutor.execute(context) {
            it.getSensorEventDao().insertAll(
                SensorEventTable(
                    batteryTemperature = batteryTemperature?.battery_temperature,
                    pressure = pressure?.pressure,
                    timestamp = Date().time,
                    playServiceVer = psVersion
                )
            )
        }
    }

    suspend fun clearStatus() {
        DBExecutor.execute(context) {
            // Rows marked SEND_COMPLETE go first. Then the cutoff passed is now minus 432,000,000
            // ms, which is five days.
            it.getSensorEventDao().deleteByStatus(
                SensorEventTable.SensorEventSendStatus.SEND_COMPLETE.value
            )

            // delete expired data
            it.getSensorEventDao().deleteByTimestamp(Date().time - SENSOR_DATA_EXPIRED)
        }
    }

    suspend fun deleteAll() {
        DBExecutor.execute(context) {
            it.getSensorEventDao().deleteAll()
        }
    }

    suspend fun getBatteryTemperatureData(
        callback: suspend (bat: BatteryTemperatureData) -> Unit
    ) {

        val timeStart = System.currentTimeMillis()

        try {
            // When the time runs out, withTimeout throws TimeoutCancellationException, a subclass
            // of CancellationException. The catch below absorbs it, so a timeout counts as a
            // normal end of measurement.
            withTimeout(TEMPERATURE_TIMEOUT_MSEC) {
                SdkLog.debug(TAG, "get sensor event data...")
                state.changeStatus(HaasSensorEventStatusType.EventStarted)

                sensorEventModel = BatteryTemperatureModelImpl(context)

                var channel: ReceiveChannel<BatteryTemperatureData>? = null
                withContext(Dispatchers.Main) {
                    channel = sensorEventModel.registerReceiver()
                }
                withContext(Dispatchers.IO) {
                    channel?.let {
                        // The loop runs until the channel closes or the timeout cancels it, and
                        // every reading is passed to the callback in turn.
                        for (bat in it) {
                            callback.invoke(bat)
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            // timeout ends the measurement
        } finally {
            SdkLog.debug(TAG, "sensor check finish.")
            sensorEventModel.unregisterReceiver()
        }

        val msec = System.currentTimeMillis() - timeStart
        SdkLog.debug(TAG, "elapsed time : $msec")

        // EventCompleted is reported both after a timeout and after the channel closes.
        state.changeStatus(HaasSensorEventStatusType.EventCompleted)
    }

    suspend fun getPressure(
        callback: suspend (PressureData) -> Unit
    ) {
        // Waits at most 5 seconds for a single pressure reading. On timeout the block yields null
        // and the callback never runs.
        withTimeoutOrNull(PRESSURE_TIMEOUT_MSEC) {
            try {
                var channel: ReceiveChannel<PressureData>? = null

                pressureEventModel = PressureModelImpl(context)
                withContext(Dispatchers.Main) {
                    channel = pressureEventModel.registerReceiver()
                }

                withContext(Dispatchers.IO) {
                    // If receive throws, for example because the channel has closed, runCatching
                    // turns the failure into null and the callback is skipped.
                    runCatching { channel?.receive() }
                        .getOrNull()
                        ?.let {
                            callback.invoke(it)
                        }
                }
            } catch (e: CancellationException) {
                // timeout ends the measurement
            } finally {
                pressureEventModel.unregisterReceiver()
            }
        }
    }

    suspend fun selectAll(): List<SensorEventTable> {
        val result = DBExecutor.execute(context) {
            it.getSensorEventDao().getAll()
        }
        // Any result that is not a success gives an empty list instead of an error.
        return (result as? Result.Success)?.data ?: listOf()
    }

    suspend fun updateAlreadySent(idList: List<Int>) {
        DBExecutor.execute(context) {
            // Ids marked here become SEND_COMPLETE, so the next clearStatus call deletes those
            // rows.
            it.getSensorEventDao().updateStatus(SensorEventTable.SensorEventSendStatus.SEND_COMPLETE.value, idList)
        }
    }
}
