/*
 * An exception for common platform API failures, built on the player exception type. It records
 * which API failed (an enum carrying each endpoint's path), an HTTP-style status code, and the
 * parsed error response when one exists.
 */
package jp.co.weltalin.gyao.foundation.network.videomarket

import jp.co.weltalin.gyao.foundation.player.Player

/**
 * 共通基盤APIのExceptionクラス
 * */
class CommonApiException protected constructor() : Player.PlayerException(null, null) {

    /**
     * APIの種別
     * @property apiPath パス
     * */
    enum class ApiName(private val apiPath: String) {

        /**
         * アクセストークンの発行
         * */
        ISSUE_ACCESS_TOKEN("authorize/access_token"),

        /**
         * PlayKeyの発行
         * */
        ISSUE_PLAY_KEY("api/play/keyissue"),

        /**
         * PlayKeyの認証
         * */
        AUTH_PLAY_KEY("api/play/keyauth");

        companion object
    }

    /**
     * Null until set; nothing here assigns it.
     */
    private var apiName: ApiName? = null
    /**
     * Stays 0 unless a status code is set.
     */
    private var statusCode: Int = 0
    private var response: CommonApiErrorResponse? = null

    companion object
}
