/*
 * Serves a one-shot location request: its first callback sends the newest fix, or a
 * NullPointerException failure when the result has none, into the channel, then unregisters itself
 * from the shared client.
 */
package jp.co.weltalin.android.weather.data.geolocation

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.channels.Channel

internal class ChannelLocationCallback(
    private val channel: Channel<Result<GeolocationFix>>,
    private val api: GmsGeolocationApi
) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        locationResult.lastLocation?.let {
            channel.trySend(Result.success(it.toGeolocationFix()))
        } ?: channel.trySend(Result.failure(NullPointerException()))
        api.client.removeLocationUpdates(this)
    }
}
