/*
 * Reply holding an id and a string map; the secondary constructor puts token under the key
 * "accessToken".
 */
package jp.co.weltalin.android.minp.bridge.model.response

internal data class GetAccessTokenResponse(
    val id: String,
    val response: Map<String, String>
) : BridgeResponseInterface {
    constructor(id: String, token: String) : this(id, mapOf("accessToken" to token))
}
