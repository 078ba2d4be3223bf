package jp.co.weltalin.yconnect.sso

/** Which login flow ran; sent to the server with the authorization request and given to the app. */
enum class SSOLoginTypeDetail(val value: String) {
    REQUEST_LOGIN("request"),
    SELECT_ACCOUNT("select_account"),
    ZERO_TAP_LOGIN("zero_tap"),
    PROMOTION_LOGIN("promotion"),
    REGISTER_NEW_ACCOUNT("register"),
    DEEP_LINK_LOGIN("deep_link"),
    BROWSER_SYNC("browser_sync"),
    REFRESH_TOKEN_LOGIN("refresh_token"),
    CHROME_ZERO_TAP_LOGIN("chrome_zero_tap"),
    FIDO("fido"),
    DELETE_ID("delete_id")
}
