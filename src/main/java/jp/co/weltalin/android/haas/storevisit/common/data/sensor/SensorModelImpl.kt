/*
 * Streams readings from the device's default pressure sensor into a rendezvous channel.
 * registerReceiver creates and stores the channel and starts listening. Each onSensorChanged call
 * then launches a coroutine in the scope passed to setScope, which sends one SerializeSensorData
 * holding the pressure and zero vectors. setScope must be called first, or readings are dropped.
 * unregisterReceiver stops the listener and closes the channel.
 */
package jp.co.weltalin.android.haas.storevisit.common.data.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.storevisit.common.model.SerializeSensorData
import jp.co.weltalin.android.haas.storevisit.common.model.Vector3
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal class SensorModelImpl(context: Context) : SensorModel, SensorEventListener {

    companion object {
        private const val TAG = "SensorModel"
    }

    private val sensorManager: SensorManager? = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var scope: CoroutineScope? = null
    internal var channel: Channel<SerializeSensorData>? = null

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = SdkLog.debug(TAG, "onAccuracyChanged")

    override fun onSensorChanged(event: SensorEvent?) {
        SdkLog.debug(TAG, "onSensorChanged ${event?.sensor?.type} ${event?.values?.asList()}")
        val type = event?.sensor?.type
        // A missing event or an empty values array gives a pressure of 0f rather than skipping the
        // reading.
        val pressure = event?.values?.firstOrNull() ?: 0f
        // Because the channel is rendezvous, send suspends until a collector receives, so each
        // reading waits in its own coroutine instead of blocking the sensor callback.
        scope?.launch {
            if (type == Sensor.TYPE_PRESSURE) {
                channel?.apply {
                    // Once unregisterReceiver has closed the channel, readings that are still
                    // pending end here without sending.
                    if (isClosedForSend) return@launch

                    // 流しこみたい値が増えた場合Vector3に対応したバッファを作成します。
                    val data = SerializeSensorData(pressure, Vector3(0f, 0f, 0f), Vector3(0f, 0f, 0f))
                    send(data)
                }
            }
        }
    }

    /**
     * Registers a listener for the pressure sensor and returns a rendezvous channel of its readings.
     */
    override suspend fun registerReceiver() = Channel<SerializeSensorData>(Channel.RENDEZVOUS).also {
        channel = it
        // If the device has no pressure sensor, nothing is registered and the returned channel
        // never receives a value.
        sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE)?.let { sensor ->
            sensorManager?.registerListener(
                this,
                sensor,
                SensorManager.SENSOR_DELAY_UI
            )
        }
    }

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        sensorManager?.unregisterListener(this)
        channel?.close()
    }
}
