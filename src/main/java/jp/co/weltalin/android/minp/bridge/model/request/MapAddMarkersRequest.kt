/*
 * Wraps a request to add map markers: an outer id plus a Req with its own id and the coordinates.
 */
package jp.co.weltalin.android.minp.bridge.model.request

/**
 * マーカー追加リクエスト
 */
data class MapAddMarkersRequest(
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
        val id: String,
        /**
         * 座標
         */
        val coordinates: List<MapLatLng>,
        /**
         * 選択座標
         */
        val selected: MapLatLng?
    )
}
