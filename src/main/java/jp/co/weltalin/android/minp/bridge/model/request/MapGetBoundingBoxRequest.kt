/*
 * Wraps a bounding-box query as an outer request id plus a Req holding only a second id.
 */
package jp.co.weltalin.android.minp.bridge.model.request

/**
 * 境界ボックス取得リクエスト
 */
data class MapGetBoundingBoxRequest(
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
