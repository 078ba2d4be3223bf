/*
 * Turns each location in a location result into one "latitude : longitude" string, keeping the
 * result's order.
 */
package jp.co.weltalin.android.haas.core.model.sensor

import com.google.android.gms.location.LocationResult

fun LocationResult.toStringList(): ArrayList<String> {
    val locationEventStringList = arrayListOf<String>()

    // If the result holds no locations, an empty list is returned.
    locations
        .forEach { location ->
            locationEventStringList.add("${location.latitude} : ${location.longitude}                                                       ")
        }

    return locationEventStringList
}
