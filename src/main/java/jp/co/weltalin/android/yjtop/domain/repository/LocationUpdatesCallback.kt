/*
 * Adapts the provider's LocationCallback to two plain lambdas. Availability changes pass on just
 * the boolean flag. Results pass on the last location wrapped as RestrictedLocation, or null when
 * the result carries none.
 */
package jp.co.weltalin.android.yjtop.domain.repository

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import jp.co.weltalin.android.yjtop.domain.model.RestrictedLocation

internal class LocationUpdatesCallback(
    private val onAvailability: (isAvailable: Boolean) -> Unit,
    private val onResult: (newLocation: RestrictedLocation?) -> Unit
) : LocationCallback() {

    override fun onLocationAvailability(availability: LocationAvailability) {
        super.onLocationAvailability(availability)

        onAvailability(availability.isLocationAvailable)
    }

    override fun onLocationResult(result: LocationResult) {
        super.onLocationResult(result)

        // A result may hold several locations, and only the most recent one is forwarded.
        onResult(result.lastLocation?.let { RestrictedLocation(it) })
    }
}
