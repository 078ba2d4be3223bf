/*
 * Pairs an outer request id with a payload that has its own id and an integer z-level.
 */
package jp.co.weltalin.android.minp.bridge.model.request

data class MapUpdateZLevelRequest(
    val id: String,
    val req: Req
) {
    data class Req(
        val id: String,
        val zLevel: Int
    )
}
