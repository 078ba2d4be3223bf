package jp.co.weltalin.android.haas.storevisit.logging.util

import android.location.Location

import com.google.android.gms.location.LocationResult

import jp.co.weltalin.android.haas.storevisit.logging.model.Myspot

/**
 * Location.distanceBetween writes the distance in metres to results[0].
 */
private fun distanceBetween(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Float {
    val results = FloatArray(1)
    Location.distanceBetween(lat1, lng1, lat2, lng2, results)
    return results[0]
}

/**
 * True if the last fix is within any spot's threshold, edge included; no last location or an empty
 * list gives false.
 */
internal fun isLocatedInMyspot(gps: LocationResult, myspotList: List<Myspot>): Boolean {
    for (m in myspotList) {
        gps.lastLocation?.run {
            if (distanceBetween(latitude, longitude, m.lat, m.lng) <= m.threshold) {
                return true
            }
        }
    }
    return false
}
