/*
 * Request id plus a key and an optional defaultValue of any type, null unless given.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class GetDataRequest(val id: String, val req: Req) {
    data class Req(
        val key: String,
        val defaultValue: Any? = null
    )
}
