/*
 * Wraps a move-to-current-location call as an outer request id plus a Req holding only a second
 * id.
 */
package jp.co.weltalin.android.minp.bridge.model.request

/**
 * 現在地に移動リクエスト
 */
data class MapMoveToCurrentLocationRequest(
    /**
     * ID
     */
    val id: String,
    /**
     * リクエスト
     */
    val req: Req
) {
    data class Req(
        /**
         * ID
         */
        val id: String
    )
}
