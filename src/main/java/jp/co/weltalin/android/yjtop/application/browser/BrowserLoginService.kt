package jp.co.weltalin.android.yjtop.application.browser

import android.net.Uri
import jp.co.weltalin.android.yjtop.domain.auth.LoginService

/** The browser page's login: which URLs are the login's, and the page to return to after it. */
class BrowserLoginService(private val loginService: LoginService) {
    private var returnUrl = DEFAULT_RETURN_URL

    fun isLoginUrl(url: String): Boolean = loginService.isLoginUrl(url)

    fun getReturnUrl(): String = returnUrl

    fun setReturnUrl(url: String) {
        returnUrl = url
    }

    /** A login was asked for with a page to return to, and has not ended. */
    fun hasPendingLogin(): Boolean = returnUrl != DEFAULT_RETURN_URL

    /** A logout link of the login's site. */
    fun isLogoutUrl(url: String): Boolean =
        Uri.parse(url).path?.endsWith("/logout") == true && loginService.isLoginUrl(url.replace("/logout", "/login"))

    /** Signs out, as the logout link [url] asked. */
    @Suppress("UNUSED_PARAMETER")
    fun logout(url: String) = loginService.logoutWithCallback()

    private var lastUser: String? = null

    /** Whether the signed-in user changed since the last check (the first check keeps the user). */
    fun isCookieChanged(user: String): Boolean {
        val changed = lastUser != null && lastUser != user
        lastUser = user
        return changed
    }

    fun clear() {
        returnUrl = DEFAULT_RETURN_URL
    }

    private companion object {
        const val DEFAULT_RETURN_URL = "http://www.portal.example/"
    }
}
