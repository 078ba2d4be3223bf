/*
 * One myspot entry as decoded from the network response: latitude, longitude and an integer
 * threshold.
 */
package jp.co.weltalin.android.haas.storevisit.predict.logging.data.network

internal data class MyspotResponse(
    val Lat: Double,
    val Lon: Double,
    val Threshold: Int
)
