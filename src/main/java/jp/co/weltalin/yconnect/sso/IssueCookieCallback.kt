package jp.co.weltalin.yconnect.sso

import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CopyOnWriteArrayList
import jp.co.weltalin.yconnect.core.ult.UltParameter

/**
 * The SDK's notifications to the app: each goes to every added listener and, as a map with an
 * "event" key, to the live data the app observes.
 */
class IssueCookieCallback {
    private val liveData = MutableLiveData<Map<String, Any>>()
    private val listeners = CopyOnWriteArrayList<LoginNotificationListener>()

    fun getLiveData(): MutableLiveData<Map<String, Any>> = liveData

    fun addListener(listener: LoginNotificationListener) {
        listeners.addIfAbsent(listener)
    }

    private fun post(event: String, vararg extras: Pair<String, Any?>) {
        val map = HashMap<String, Any>()
        map["event"] = event
        extras.forEach { (k, v) -> if (v != null) map[k] = v }
        liveData.postValue(map)
    }

    fun onLoginSuccess(loginType: SSOLoginTypeDetail, serviceUrl: String?) {
        if (serviceUrl != null) {
            post("onLoginSuccessForWebView", "service_url" to serviceUrl, "login_type" to loginType.value)
        } else {
            post("onLoginSuccess", "login_type" to loginType.value)
        }
        listeners.forEach { it.onLoginSuccess(loginType, serviceUrl) }
    }

    fun onLoginFailure(loginType: SSOLoginTypeDetail) {
        post("onLoginFailure", "login_type" to loginType.value)
        listeners.forEach { it.onLoginFailure(loginType) }
    }

    fun onLogoutSuccess() {
        post("onLogoutSuccess")
        listeners.forEach { it.onLogoutSuccess() }
    }

    fun onLogoutFailure() {
        post("onLogoutFailure")
        listeners.forEach { it.onLogoutFailure() }
    }

    /** Cookies were issued. */
    fun onSuccess() {
        post("onIssueCookieSuccess")
        listeners.forEach { it.onIssueCookieSuccess() }
    }

    fun onFailure(error: IssueCookieError) {
        post("onIssueCookieFailure", "error" to error.name)
        listeners.forEach { it.onIssueCookieFailure(error) }
    }

    fun onSwitchAccountSuccess() {
        post("onSwitchAccountSuccess")
        listeners.forEach { it.onSwitchAccountSuccess() }
    }

    fun onSwitchAccountFailure(error: SwitchAccountError) {
        post("onSwitchAccountFailure", "error" to error.name)
        listeners.forEach { it.onSwitchAccountFailure(error) }
    }

    fun sendClickLog(sec: String, slk: String, pos: String) {
        listeners.forEach { it.onClickLog(sec, slk, pos) }
    }

    fun sendViewLog(page: Map<String, String>, links: List<UltParameter>) {
        listeners.forEach { it.onViewLog(page, links) }
    }
}
