/*
 * Reply holding an id and a map that defaults to empty; the secondary constructor fills only the
 * keys "data" and "status".
 */
package jp.co.weltalin.android.minp.bridge.model.response

internal data class HttpRequestResponse(
    val id: String,
    val response: Map<String, Any> = emptyMap()
) : BridgeResponseInterface {
    constructor(id: String, data: String, status: Number) : this(id, mapOf("data" to data, "status" to status))
}
