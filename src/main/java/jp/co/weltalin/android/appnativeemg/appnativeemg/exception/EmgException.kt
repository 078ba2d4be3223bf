/*
 * Error type for fetching and parsing EMG data. Its constructor is private, so each instance comes
 * from one of the four factories, and each factory fixes a Code, a message and a cause. Callers
 * sort failures by code rather than by message text. Only createNetworkError and
 * createDevelopError may leave the cause null.
 */
package jp.co.weltalin.android.appnativeemg.appnativeemg.exception

/**
 * EMGの取得、パース時に発生する可能性がある例外です
 * @property message 例外のメッセージです
 * @property code エラーに応じた分類コードです
 * @property cause 例外の原因です
 */
class EmgException private constructor(
    val code: Code,
    message: String?,
    cause: Throwable?
) : Exception(message, cause) {

    companion object {
        /**
         * レスポンスのパースに失敗した場合のエラーを作成します
         */
        fun createFormatError(json: String, e: Throwable): EmgException {
            // The whole JSON text goes into the message, so the message grows with the size of the
            // response.
            return EmgException(
                code = Code.FORMAT,
                message = "JSONの形式が不正です: $json",
                cause = e
            )
        }

        /**
         * 通信失敗時のエラーを作成します
         */
        fun createNetworkError(code: Int, e: Throwable?): EmgException {
            // The Int code here is an HTTP status that only appears in the message; the
            // exception's code is always NETWORK. A null e gives no cause.
            return EmgException(
                code = Code.NETWORK,
                message = "通信に失敗しました HTTP status: $code",
                cause = e
            )
        }

        /**
         * 未知のエラーを作成します
         */
        fun createUnknownError(e: Throwable): EmgException {
            return EmgException(
                code = Code.UNKNOWN,
                message = "原因不明のエラーが発生しました",
                cause = e
            )
        }

        /**
         * リリース版ライブラリで不適切な処理が発生した場合に利用します
         */
        fun createDevelopError(): EmgException {
            // No cause is attached, since this error comes from a feature check and not from
            // another exception.
            return EmgException(
                code = Code.DEVELOP,
                message = "リリース版では利用できない機能です",
                cause = null
            )
        }
    }

    /**
     * The category that callers use to tell failures apart; each value is set by exactly one
     * factory.
     */
    enum class Code {
        /**
         * ネットワーク接続も含めた通信に失敗した場合
         */
        NETWORK,

        /**
         * EMGのソースが不適切な場合
         */
        FORMAT,

        /**
         * 開発環境で使用するはずの機能をリリース版で実行した場合
         */
        DEVELOP,

        /**
         * 原因不明のエラー
         */
        UNKNOWN
    }
}
