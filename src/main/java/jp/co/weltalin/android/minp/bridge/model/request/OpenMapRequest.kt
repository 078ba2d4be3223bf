/*
 * Both the outer class and Req implement Serializable, but serializing an instance also needs its
 * MapLatLng coordinate to be serializable.
 */
package jp.co.weltalin.android.minp.bridge.model.request

import java.io.Serializable

data class OpenMapRequest(
    val id: String,
    val req: Req
) : Serializable {
    data class Req(
        val coordinate: MapLatLng,
        val query: String
    ) : Serializable
}
