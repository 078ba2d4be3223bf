/*
 * Pairs a request id with a payload holding a single URL string.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class OpenUrlRequest(
    val id: String,
    val req: Req
) {
    data class Req(
        val url: String
    )
}
