/*
 * Wraps the fused location client in two independent paths. Continuous monitoring, toggled by
 * start and stop, registers one long-lived callback and pushes each fix through publishLocation
 * into a replaying shared flow, which collectors read as updates. A one-shot foreground request
 * registers a temporary ChannelLocationCallback and waits on a channel up to a timeout. If nothing
 * arrives in time, it falls back to the last known location through ContinuationResumer and
 * FailureListener. The monitoring flag and the flow's single replayed fix are the shared state,
 * and one-shot results never reach the flow.
 */
package jp.co.weltalin.android.weather.data.geolocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class GmsGeolocationApi(context: Context) : GeolocationApi {
    internal val client = createClient(context)
    private val callback = object : LocationCallback(){
        override fun onLocationResult(locationResult: LocationResult) {
            locationResult.lastLocation?.let {
                publishLocation(it.toGeolocationFix())
            }
        }
    }
    /**
     * Guards registration of the monitoring callback, so repeated start calls register it only
     * once and stop only unregisters what was registered.
     */
    private var monitoringActive = false

    /**
     * A replay of one keeps the latest fix for new collectors and for publishLocation's
     * comparison; with DROP_OLDEST, tryEmit never fails.
     */
    private val locationFlow = MutableSharedFlow<GeolocationFix>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * 20 * 1000L is 20000 ms, which request also halves into a 10000 ms update interval.
     */
    override suspend fun requestForeground() = request(
        timeout = 20 * 1000L
    )

    override fun start() = setMonitoringActive(true)

    override fun stop() = setMonitoringActive(false)

    override val updates: Flow<GeolocationFix> get() = locationFlow

    @SuppressLint("MissingPermission")
    fun setMonitoringActive(monitoring: Boolean) {
        if (monitoring) {
            // Runs on every start, even while already monitoring, so collectors can receive a fix
            // before the first interval elapses.
            requestLastLocation()
            if (!monitoringActive) {
                val request = LocationRequest.create()
                    .setInterval(updateIntervalMs)
                    .setFastestInterval(fastestIntervalMs)
                    .setPriority(100)
                client.requestLocationUpdates(request, callback, Looper.getMainLooper())
                monitoringActive = true
            }
        } else {
            if (monitoringActive) {
                client.removeLocationUpdates(callback)
                monitoringActive = false
            }
        }
    }

    @SuppressLint("MissingPermission")
    suspend fun request(timeout: Long): Result<GeolocationFix> {
        val channel = Channel<Result<GeolocationFix>>(Channel.CONFLATED)
        val locationCallback = ChannelLocationCallback(channel, this)
        client.requestLocationUpdates(
            LocationRequest.create()
                .setInterval(TimeUnit.MILLISECONDS.toMillis(timeout) / 2)
                .setFastestInterval(fastestIntervalMs)
                .setPriority(102),
            locationCallback,
            Looper.getMainLooper()
        )
        // Falls back to the last known location when no fix arrives in time.
        return try {
            // Null only on timeout, which triggers the last-location fallback; a failure Result
            // from the callback is returned without falling back.
            withTimeoutOrNull(timeout) {
                channel.receive()
            }
        } finally {
            // Runs after a timeout or cancellation as well, so the updates are removed on every outcome.
            client.removeLocationUpdates(locationCallback)
        } ?: suspendCancellableCoroutine { continuation ->
            client.lastLocation
                .addOnSuccessListener(
                    FunctionSuccessListener(
                        ContinuationResumer(continuation)
                    )
                )
                .addOnFailureListener(FailureListener(continuation))
        }
    }

    @SuppressLint("MissingPermission")
    fun requestLastLocation() {
        try {
            // Null locations are skipped, and any exception while starting the lookup is caught
            // below, so nothing is published.
            client.lastLocation.addOnSuccessListener { location: Location? ->
                location ?: return@addOnSuccessListener
                publishLocation(location.toGeolocationFix())
            }
        } catch (throwable: Throwable) {
            return
        }
    }

    fun publishLocation(newValue: GeolocationFix) {
        // Emits only when the fix differs from the replayed one, or from null before anything was
        // emitted.
        if (!newValue.differsFrom(locationFlow.replayCache.firstOrNull())) return
        locationFlow.tryEmit(newValue)
    }

    internal companion object ClientFactory {
        /**
         * 15000 ms between monitoring updates, with 1000 ms as the fastest accepted rate.
         */
        private val updateIntervalMs = TimeUnit.SECONDS.toMillis(15)
        private val fastestIntervalMs = TimeUnit.SECONDS.toMillis(1)

        fun createClient(context: Context): FusedLocationProviderClient =
            LocationServices.getFusedLocationProviderClient(context)
    }
}
