/*
 * Wraps a marker-removal call as an outer request id plus a Req holding only a second id.
 */
package jp.co.weltalin.android.minp.bridge.model.request

/**
 * マーカー削除リクエスト
 */
data class MapRemoveMarkersRequest(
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
