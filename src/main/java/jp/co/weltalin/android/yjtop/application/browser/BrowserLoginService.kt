package jp.co.weltalin.android.yjtop.application.browser

import jp.co.weltalin.android.yjtop.domain.auth.LoginService

/** The browser page's login: which URLs are the login's, and the page to return to after it. */
class BrowserLoginService(private val loginService: LoginService) {
    private var returnUrl = DEFAULT_RETURN_URL

    fun isLoginUrl(url: String): Boolean = loginService.isLoginUrl(url)

    fun getReturnUrl(): String = returnUrl

    fun setReturnUrl(url: String) {
        returnUrl = url
    }

    fun clear() {
        returnUrl = DEFAULT_RETURN_URL
    }

    private companion object {
        const val DEFAULT_RETURN_URL = "http://www.portal.example/"
    }
}
