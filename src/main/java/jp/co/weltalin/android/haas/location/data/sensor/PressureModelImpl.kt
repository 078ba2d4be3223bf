/*
 * Streams barometric readings into a coroutine channel. registerReceiver creates a fresh
 * unbuffered channel and attaches this listener to the first pressure sensor the device reports.
 * onSensorChanged forwards the first value of each event, and unregisterReceiver detaches the
 * listener and closes the channel. With no pressure sensor present, nothing is registered and the
 * returned channel yields nothing until it is closed.
 */
package jp.co.weltalin.android.haas.location.data.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.model.PressureData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel

internal class PressureModelImpl(context: Context) : PressureModel, SensorEventListener {

    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var channel: Channel<PressureData>? = null
    private var scope: CoroutineScope? = null
    /**
     * Queried once at construction; only element 0 is used, for both registering and
     * unregistering.
     */
    private val sensorList: List<Sensor> = sensorManager.getSensorList(Sensor.TYPE_PRESSURE)

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // NOP
    }

    override fun onSensorChanged(event: SensorEvent) {
        val pr = event.values
        SdkLog.debug(TAG, "onSensorChanged pr $pr")
        // Filters out events from other sensor types, so only pressure readings reach the channel.
        if (event.sensor.type == Sensor.TYPE_PRESSURE) {
            // An empty values array is skipped rather than indexed, avoiding an out-of-bounds
            // read.
            if (!(pr.isEmpty())) {
                // Non-suspending send: with no collector suspended on the channel the reading is
                // discarded as a failure, and a failure without an exception ends in the warning
                // branch below.
                channel?.trySend(PressureData(pr[0]))?.also {
                    if (it.isFailure) {
                        when (val e = it.exceptionOrNull()) {
                            is ClosedSendChannelException -> {
                                SdkLog.debug(TAG, "closed send channel.")
                            }
                            else -> {
                                if (e !is CancellationException) {
                                    SdkLog.warn(
                                        TAG,
                                        "sensor error.",
                                        e
                                    )
                                } else {
                                    SdkLog.debug(
                                        TAG,
                                        "cancellation."
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override suspend fun registerReceiver(): ReceiveChannel<PressureData> {
        SdkLog.debug(TAG, "registerReceiver")
        val channel = Channel<PressureData>()
        this.channel = channel

        if (sensorList.isNotEmpty()) {
            // SENSOR_DELAY_NORMAL lets the platform deliver events at its standard rate.
            sensorManager.registerListener(this, sensorList[0], SensorManager.SENSOR_DELAY_NORMAL)
        }

        return channel
    }

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        // Mirrors the registration guard, so on a device without the sensor no unregister call
        // reaches the sensor manager.
        if (sensorList.isNotEmpty()) {
            sensorManager.unregisterListener(this, sensorList[0])
        }
        // Ends the consumer's iteration; an event delivered after this fails with
        // ClosedSendChannelException and is logged at debug level.
        channel?.close()
    }

    companion object {
        private val TAG = PressureModelImpl::class.java.simpleName
    }
}
