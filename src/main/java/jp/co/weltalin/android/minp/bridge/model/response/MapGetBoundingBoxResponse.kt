/*
 * Models a bridge reply giving a map's bounding box as left-top and right-bottom coordinates
 * inside a Response with its own id.
 */
package jp.co.weltalin.android.minp.bridge.model.response

import jp.co.weltalin.android.minp.bridge.model.request.MapLatLng

data class MapGetBoundingBoxResponse(
    val id: String,
    val response: Response
) : BridgeResponseInterface {
    data class Response(
        val id: String,
        val locations: Locations
    )

    data class Locations(
        val leftTop: MapLatLng,
        val rightBottom: MapLatLng
    )
}
