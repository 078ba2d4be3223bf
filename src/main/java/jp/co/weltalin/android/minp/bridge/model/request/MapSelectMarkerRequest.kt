/*
 * Pairs an outer request id with a payload that has its own id and a map coordinate.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class MapSelectMarkerRequest(
    val id: String,
    val req: Req
) {
    data class Req(
        val id: String,
        val coordinate: MapLatLng
    )
}
