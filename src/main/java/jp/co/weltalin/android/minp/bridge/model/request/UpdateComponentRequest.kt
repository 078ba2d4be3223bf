/*
 * The outer id wraps an inner Req that has its own id, a frame and nullable params.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class UpdateComponentRequest(
    val id: String,
    val req: Req
) {
    data class Req(
        val id: String,
        val frame: ComponentFrame,
        val params: ComponentParams?
    )
}
