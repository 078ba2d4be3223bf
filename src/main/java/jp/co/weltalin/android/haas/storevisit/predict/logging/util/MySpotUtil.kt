/*
 * Decides whether the latest location fix lies within the radius of any saved spot. It uses the
 * platform's distance calculation between two coordinates.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.util

import android.location.Location
import com.google.android.gms.location.LocationResult
import jp.co.weltalin.android.haas.storevisit.predict.logging.model.Myspot

private fun distanceBetween(
    startLatitude: Double,
    startLongitude: Double,
    endLatitude: Double,
    endLongitude: Double
): Float {
    // Location.distanceBetween writes the distance in metres into element 0. One slot is enough
    // because no bearings are requested.
    var results = FloatArray(1)
    Location.distanceBetween(
        startLatitude,
        startLongitude,
        endLatitude,
        endLongitude,
        results
    )
    return results[0]
}

fun isLocatedInMyspot(gps: LocationResult, myspotList: List<Myspot>): Boolean {
    if (myspotList.isEmpty()) {
        return false
    }

    myspotList.forEach {
        val lastLocation = gps.lastLocation
        if (lastLocation != null) {
            val distance = distanceBetween(
                lastLocation.latitude,
                lastLocation.longitude,
                it.lat,
                it.lng
            )
            // The check is inclusive, so a fix exactly threshold metres away counts. The first
            // matching spot ends the search, and when lastLocation is null every spot is skipped
            // and the result is false.
            if (distance <= it.threshold) {
                return true
            }
        }
    }
    return false
}
