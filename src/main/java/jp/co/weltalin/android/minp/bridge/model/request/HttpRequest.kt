/*
 * Pairs a request id with a nested Req that describes one HTTP call: its URL, body, headers,
 * method and timeout.
 */
package jp.co.weltalin.android.minp.bridge.model.request

/**
 * HTTPリクエスト
 */
data class HttpRequest(
    /**
     * ID
     */
    val id: String,
    /**
     * リクエスト
     */
    val req: Req
) {
    /**
     * Only url is required; omitted fields default to an empty body, no headers, GET and a timeout
     * of 0.
     */
    data class Req(
        /**
         * URL
         */
        val url: String,
        /**
         * データ
         */
        val data: String = "",
        /**
         * HTTPヘッダ
         */
        val headers: Map<String, String> = mapOf(),
        /**
         * メソッド
         */
        val method: String = METHOD_GET,
        /**
         * タイムアウト
         */
        val timeout: Long = 0
    )

    companion object {
        /* メソッド: GET */
        const val METHOD_GET = "GET"
        /* メソッド: POST */
        const val METHOD_POST = "POST"
    }
}
