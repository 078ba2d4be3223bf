/*
 * Pairs a request id with a Req that holds one key string.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class ClearDataRequest(val id: String, val req: Req) {
    data class Req(
        val key: String
    )
}
