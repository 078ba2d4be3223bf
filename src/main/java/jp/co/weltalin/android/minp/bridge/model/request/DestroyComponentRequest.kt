/*
 * Holds an outer request id plus an inner Req id that names the target.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class DestroyComponentRequest(
    val id: String,
    val req: Req
) {
    data class Req(val id: String)
}
