/*
 * Reply holding an id and a string-to-string map that defaults to empty.
 */
package jp.co.weltalin.android.minp.bridge.model.response

internal data class BridgeResponse(
    val id: String,
    val response: Map<String, String> = emptyMap()
) : BridgeResponseInterface {
    /**
     * Puts responseId under the key "id", so ("a", "b") gives the map {id=b}.
     */
    constructor(id: String, responseId: String) : this(id, mapOf("id" to responseId))
}
