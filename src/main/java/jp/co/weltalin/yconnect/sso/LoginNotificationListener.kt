package jp.co.weltalin.yconnect.sso

import jp.co.weltalin.yconnect.core.ult.UltParameter

/** What the app hears from the SDK: login, logout, cookie issue, account switch, and its logs. */
interface LoginNotificationListener {
    fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) {}
    fun onLoginFailure(loginType: SSOLoginTypeDetail) {}
    fun onLogoutSuccess() {}
    fun onLogoutFailure() {}
    fun onIssueCookieSuccess() {}
    fun onIssueCookieFailure(error: IssueCookieError) {}
    fun onSwitchAccountSuccess() {}
    fun onSwitchAccountFailure(error: SwitchAccountError) {}
    fun onClickLog(sec: String, slk: String, pos: String) {}
    fun onViewLog(page: Map<String, String>, links: List<UltParameter>) {}
}
