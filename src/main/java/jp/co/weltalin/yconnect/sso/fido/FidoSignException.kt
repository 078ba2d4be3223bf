package jp.co.weltalin.yconnect.sso.fido

/**
 * FIDO認証時に発生した例外
 * @property error エラー種別
 */
data class FidoSignException(val error: FidoSignError): Exception(error.msg) {
    /**
     * 利用不可または未ログインのエラーか
     */
    val isNotAvailable: Boolean
        get() = (error == FidoSignError.NOT_AVAILABLE_ERROR || error == FidoSignError.NOT_LOGGED_IN_ERROR)
    /**
     * Activityが破棄されているエラーか
     */
    val isActivityDestroyed: Boolean
        get() = (error == FidoSignError.LIFECYCLE_ERROR)

    /**
     * 未登録エラーか
     */
    val isUnregistered: Boolean
        get() = (error == FidoSignError.NOT_FOUND_KEYID_ERROR)

    /**
     * サイン不許可エラーか
     */
    val isInvalidKey: Boolean
        get() = (error == FidoSignError.SIGN_NOT_ALLOWED_ERROR)

    /**
     * タイムアウトエラーか
     */
    val isTimedOut: Boolean
        get() = (error == FidoSignError.SIGN_TIMEOUT_ERROR)

    /**
     * キャンセルか
     */
    val isCancel: Boolean
        get() = (error == FidoSignError.SIGN_CANCEL_ERROR)
}
