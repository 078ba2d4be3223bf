package jp.co.weltalin.yconnect.sso.fido

/**
 * FIDO認証登録時に発生した例外
 * @property error エラー種別
 * @property session セッション
 */
data class FidoRegisterException(
    val error: FidoRegisterError,
    val session: String? = null
): Exception(error.msg) {
    /**
     * 利用不可エラーか
     */
    val isNotAvailable: Boolean
        get() = (error == FidoRegisterError.NOT_AVAILABLE_ERROR)

    /**
     * 未ログインまたはログイン有効期限切れか
     */
    val isLoginRequired: Boolean
        get() = (error == FidoRegisterError.NOT_LOGGED_IN_ERROR
                || error == FidoRegisterError.FETCH_SESSION_ERROR
                || error == FidoRegisterError.INVALID_COOKIE_ERROR)

    /**
     * 登録件数上限を超えているか
     */
    val isRegisteredNumberLimit: Boolean
        get() = (error == FidoRegisterError.LIMIT_OVER_ERROR)

    /**
     * 既に登録されている
     */
    val isAlreadyCompleted: Boolean
        get() = (error == FidoRegisterError.REGISTER_INVALID_STATE_ERROR)

    /**
     * Activityが破棄されているエラーか
     */
    val isActivityDestroyed: Boolean
        get() = (error == FidoRegisterError.LIFECYCLE_ERROR)

    /**
     * タイムアウトエラーか
     */
    val isTimedOut: Boolean
        get() = (error == FidoRegisterError.REGISTER_TIMEOUT_ERROR)

    /**
     * キャンセルか
     */
    val isCancel: Boolean
        get() = (error == FidoRegisterError.REGISTER_CANCEL_ERROR)

    /**
     * 登録結果がキャンセルされたエラーか
     */
    val isNoBiometricsPrompt: Boolean
        get() = (error == FidoRegisterError.REGISTER_RESULT_CANCELED)
}
