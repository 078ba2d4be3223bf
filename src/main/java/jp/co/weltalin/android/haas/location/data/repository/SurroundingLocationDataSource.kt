/*
 * Collects device location batches over a fixed nine-minute window and hands each batch to a
 * callback. Status moves to EventStarted at the beginning and to EventCompleted at the end. A
 * balanced-power request goes into a new GpsModelImpl, whose receiver is registered on the main
 * thread and returns a channel. The loop reads that channel until the timeout fires or the channel
 * closes. The finally block always unregisters the receiver.
 */
package jp.co.weltalin.android.haas.location.data.repository

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.LocationRequest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.haas.core.data.sensor.GpsModel
import jp.co.weltalin.android.haas.core.data.sensor.GpsModelImpl
import jp.co.weltalin.android.haas.core.util.SdkLog
import jp.co.weltalin.android.haas.location.util.HaasSdkHaasState
import jp.co.weltalin.android.haas.location.util.HaasSurroundingStatusType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.ClosedReceiveChannelException

internal class SurroundingLocationDataSource constructor(
    private val context: Context,
    private val state: HaasSdkHaasState
) {

    /**
     * Assigned only inside getData. Calling clear before any getData call would throw
     * UninitializedPropertyAccessException. Each call replaces the previous model.
     */
    lateinit var gpsModel: GpsModel

    @SuppressLint("MissingPermission")
    suspend fun getData(callback: suspend (List<Location>) -> Unit) {
        SdkLog.debug(TAG, "get surrounding location data...")
        state.changeStatus(HaasSurroundingStatusType.EventStarted)

        val request = LocationRequest().apply {
            setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            setInterval(TimeUnit.MINUTES.toMillis(5L))
            setFastestInterval(TimeUnit.MINUTES.toMillis(3L))
            // A zero displacement means updates are not held back by distance moved.
            setSmallestDisplacement(0.0f)
        }

        gpsModel = GpsModelImpl(context, request)
        val start = System.currentTimeMillis()
        try {
            // The timeout throws TimeoutCancellationException, a subclass of
            // CancellationException, so the catch below treats expiry as normal completion.
            withTimeout(MEASUREMENT_TIME) {
                gpsModel.setScope(this@withTimeout)
                // If registration returns null, the block finishes at once and the method goes on
                // to report completion without any callbacks.
                val channel = withContext(Dispatchers.Main) { gpsModel.registerReceiver() }
                if (channel != null) {
                    for (gps in channel) {
                        val locationResult = gps.locations
                        callback(locationResult)
                    }
                }
            }
        } catch (e: CancellationException) {
            // the measurement ends normally on timeout
        } catch (e: ClosedReceiveChannelException) {
            // the measurement ends normally when the channel closes
        } finally {
            // This runs on timeout, on channel close and on any other exception. Other exceptions
            // still propagate afterwards, so the EventCompleted status is skipped in that case.
            clear()
        }

        val end = System.currentTimeMillis()
        SdkLog.debug(TAG, "elapsed time : ${(end - start)}")
        state.changeStatus(HaasSurroundingStatusType.EventCompleted)
    }

    private fun clear() {
        SdkLog.debug(TAG, "clear")

        gpsModel.unregisterReceiver()
    }

    companion object {
        private const val TAG = "SurroundingLocationDataSource"
        /**
         * Nine minutes is 540000 ms, which is long enough to span at least one 5-minute request
         * interval.
         */
        private val MEASUREMENT_TIME = TimeUnit.MINUTES.toMillis(9)
    }
}
