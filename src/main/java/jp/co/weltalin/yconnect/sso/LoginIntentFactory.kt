package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.content.Intent

/**
 * The login screen's intent. A hint that is a web address becomes the service URL the login
 * returns to; other hints (scope, YID) leave it unset.
 */
class LoginIntentFactory(private val context: Context) {
    fun create(hint: String?): Intent {
        val serviceUrl = hint?.takeIf { it.startsWith("https://") || it.startsWith("http://") }
        return IssueRefreshTokenActivity.createIntent(context, serviceUrl, true, false, "login")
    }
}
