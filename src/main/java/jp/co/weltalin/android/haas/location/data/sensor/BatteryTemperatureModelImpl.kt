/*
 * Bridges battery broadcasts into a coroutine channel. registerReceiver creates a fresh unbuffered
 * channel and subscribes this receiver to battery-changed broadcasts. onReceive pushes each
 * non-zero temperature into the current channel, and unregisterReceiver detaches the receiver and
 * closes that channel so the consumer's loop ends. Sends never suspend, so readings that arrive
 * while no consumer is waiting are dropped.
 */
package jp.co.weltalin.android.haas.location.data.sensor

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import java.util.concurrent.CancellationException
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.model.BatteryTemperatureData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.ReceiveChannel

internal class BatteryTemperatureModelImpl(
    private val context: Context,
) : BroadcastReceiver(), BatteryTemperatureModel {

    /**
     * Replaced on every registerReceiver call; while it is null, onReceive sends nothing.
     */
    private var channel: Channel<BatteryTemperatureData>? = null
    private var scope: CoroutineScope? = null

    override fun onReceive(conext: Context, intent: Intent) {
        val temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
        SdkLog.debug(TAG, "onReceive $temperature")

        // getIntExtra falls back to 0 when the extra is absent, so a 0 is treated as no reading
        // and skipped.
        if (temperature != 0) {
            // trySend does not suspend; on this unbuffered channel it succeeds only if a collector
            // is already waiting, otherwise the value is dropped and a failure result is returned.
            channel?.trySend(BatteryTemperatureData(temperature))?.also {
                if (it.isFailure) {
                    when (val e = it.exceptionOrNull()) {
                        is ClosedSendChannelException -> {
                            SdkLog.debug(TAG, "closed send channel.")
                        }
                        else -> {
                            // A failure that carries no exception also reaches this branch, since
                            // null is not a CancellationException, and is logged as a warning.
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

    @SuppressLint("MissingPermission")
    override suspend fun registerReceiver(): ReceiveChannel<BatteryTemperatureData> {
        SdkLog.debug(TAG, "registerReceiver")

        val channel = Channel<BatteryTemperatureData>()

        this.channel = channel
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
        }
        context.registerReceiver(this, intentFilter)

        return channel
    }

    override fun setScope(scope: CoroutineScope) {
        this.scope = scope
    }

    override fun unregisterReceiver() {
        SdkLog.debug(TAG, "unregisterReceiver")
        // Catching the exception thrown for a receiver that is not registered lets unregistering
        // run without a matching registration.
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            SdkLog.debug(TAG, "Battery temperature receiver is not registered")
        }
        // Closing finishes the collector's iteration; later broadcasts fail with
        // ClosedSendChannelException and are only logged at debug level.
        channel?.close()
    }

    companion object {
        private const val TAG = "BatteryTemperatureModel"
    }
}
