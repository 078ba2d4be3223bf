/*
 * Wraps the fused location provider behind a small interface so the map can ask for one location
 * or a stream of updates. Both one-shot methods read the provider's last known location, and
 * fetchLocation passes an empty failure action to the reporting variant.
 */
package jp.co.weltalin.android.minp.bridge.view.map

import android.annotation.SuppressLint
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest

/**
 * Where the map gets the device's location from.
 */
internal interface LocationClient {
    fun fetchLocation(onSuccess: (Location) -> Unit)
    fun fetchLocationOrFail(onSuccess: (Location) -> Unit, onFailure: () -> Unit)
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?)
    fun removeLocationUpdates(callback: LocationCallback)
}

/**
 * The fused location provider; callers check the permission first.
 */
@SuppressLint("MissingPermission")
internal class MinpLocationClient(private val client: FusedLocationProviderClient) : LocationClient {
    /** A missing last location is ignored. */
    override fun fetchLocation(onSuccess: (Location) -> Unit) {
        // Passing an empty failure action makes a missing or failed lookup silent.
        fetchLocationOrFail(onSuccess) {}
    }

    override fun fetchLocationOrFail(onSuccess: (Location) -> Unit, onFailure: () -> Unit) {
        // A null last location, such as when the device has no recent fix, counts as a failure.
        client.lastLocation
            .addOnSuccessListener { location -> if (location != null) onSuccess(location) else onFailure() }
            .addOnFailureListener { onFailure() }
    }

    override fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        // A null looper falls back to the main looper, so the callbacks then run on the main
        // thread.
        client.requestLocationUpdates(request, callback, looper ?: Looper.getMainLooper())
    }

    override fun removeLocationUpdates(callback: LocationCallback) {
        client.removeLocationUpdates(callback)
    }
}
