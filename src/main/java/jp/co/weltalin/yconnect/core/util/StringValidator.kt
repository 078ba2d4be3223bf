package jp.co.weltalin.yconnect.core.util

import jp.co.weltalin.yconnect.sso.LoginUrl

/**
 * Tells whether a URL opened in a web screen is the login page, which the SDK takes over.
 */
class StringValidator(private val input: String?) {
    fun isValid(): Boolean = input != null && LoginUrl(input).needsLogin()
}
