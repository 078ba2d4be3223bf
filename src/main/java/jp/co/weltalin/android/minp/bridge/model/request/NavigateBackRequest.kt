/*
 * Pairs a request id with a payload whose delta may be null, so readers must handle its absence.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class NavigateBackRequest(
    val id: String,
    val req: Req
) {
    data class Req(
        val delta: Int?
    )
}
