package jp.co.weltalin.yconnect.data.util

import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebView
import jp.co.weltalin.yconnect.data.LoginDataManager

/** Login state read by the screens: stored accounts, login cookies, and the running login. */
object LoginStatusUtil {
    /** True from the start of a login screen until its result is delivered. */
    @JvmStatic
    @Volatile
    var isLoginRunning = false
        private set

    @JvmStatic
    fun hasAccounts(context: Context): Boolean = LoginDataManager.getInstance().getYidList(context).isNotEmpty()

    @JvmStatic
    fun onLoginStarted() {
        isLoginRunning = true
    }

    @JvmStatic
    fun onLoginFinished() {
        isLoginRunning = false
    }

    /** The login cookies of the session (Cookie header value), or null when logged out. */
    @JvmStatic
    fun getLoginStatus(context: Context): String? = LoginDataManager.getInstance().getLoginStatus(context)

    /** Lets the web view keep cookies, and third-party cookies when asked. */
    @JvmStatic
    fun configureWebView(webView: WebView, acceptThirdPartyCookies: Boolean) {
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, acceptThirdPartyCookies)
        webView.settings.domStorageEnabled = true
    }
}
