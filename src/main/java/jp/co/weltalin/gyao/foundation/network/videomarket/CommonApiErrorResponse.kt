/*
 * Models the two error body shapes that the common platform API returns: a normal one with status
 * and error info, and a token error with a type and description. The sealed class lets callers
 * switch over exactly these two cases.
 */
package jp.co.weltalin.gyao.foundation.network.videomarket

import com.squareup.moshi.Json

/**
 * 共通基盤APIのエラーレスポンス
 * */
sealed class CommonApiErrorResponse {

    /**
     * エラーレスポンス
     * */
    class NormalErrorResponse(
        /**
         * ステータス
         * */
        status: Status,

        /**
         * エラー情報
         * */
        @Json(name = "errorInfo") info: ErrorInfo

    ) : CommonApiErrorResponse() {

        /**
         * ステータス
         * */
        class Status

        /**
         * エラー情報
         * */
        class ErrorInfo
    }

    /**
     * トークンのエラーレスポンス
     * */
    class TokenErrorResponse(
        /**
         * エラータイプ
         * */
        error: String,

        /**
         * エラー説明
         * */
        @Json(name = "error_description") description: String
    ) : CommonApiErrorResponse()

    /**
     * Empty companion object that can serve as a receiver for extension functions.
     */
    companion object
}
