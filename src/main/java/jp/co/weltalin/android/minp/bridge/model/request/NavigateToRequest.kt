/*
 * Pairs a request id with a payload holding a single page string.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class NavigateToRequest(
    val id: String,
    val req: Req
) {
    data class Req(
        val page: String
    )
}
