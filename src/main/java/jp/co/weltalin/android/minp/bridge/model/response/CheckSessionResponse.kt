/*
 * Reply holding an id and a login flag; the secondary constructor stores isLogin under the key
 * "isLoggedIn".
 */
package jp.co.weltalin.android.minp.bridge.model.response

internal data class CheckSessionResponse(
    val id: String,
    val response: Map<String, Boolean>
) : BridgeResponseInterface {
    constructor(id: String, isLogin: Boolean) : this(id, mapOf("isLoggedIn" to isLogin))
}
