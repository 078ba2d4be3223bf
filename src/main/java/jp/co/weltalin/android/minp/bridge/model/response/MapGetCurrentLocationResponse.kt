/*
 * Models a bridge reply carrying a single current-location coordinate inside a Response with its
 * own id.
 */
package jp.co.weltalin.android.minp.bridge.model.response

import jp.co.weltalin.android.minp.bridge.model.request.MapLatLng

data class MapGetCurrentLocationResponse(
    val id: String,
    val response: Response
) : BridgeResponseInterface {
    data class Response(
        val id: String,
        val location: MapLatLng
    )
}
