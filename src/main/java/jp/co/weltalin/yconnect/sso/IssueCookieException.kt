package jp.co.weltalin.yconnect.sso

/**
 * 発行処理で発生したエラー
 */
internal class IssueCookieException(val error: IssueCookieError) : Exception(error.msg)
