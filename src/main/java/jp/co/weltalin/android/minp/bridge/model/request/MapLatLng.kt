package jp.co.weltalin.android.minp.bridge.model.request

/**
 * A point on the map as the bridge carries it, in degrees.
 */
data class MapLatLng(
    val latitude: Double,
    val longitude: Double
)
