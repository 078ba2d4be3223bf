package jp.co.weltalin.yconnect.sso

enum class IssueCookieError(val msg: String) {
    NOT_LOGGED_IN("not logged in"),
    REQUEST_ERROR("cookie request failed"),
    NO_COOKIE("the server issued no cookie")
}
