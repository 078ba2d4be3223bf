package jp.co.weltalin.yconnect.sso

import android.net.Uri

/**
 * A web address met in the SDK's web screens: the login page (which the SDK takes over), the
 * account deletion pages, and where a login returns to (".done").
 */
class LoginUrl(private val url: String) {
    private val uri = Uri.parse(url)

    fun needsLogin(): Boolean = uri.scheme == "https" && uri.host == LOGIN_HOST && uri.path.orEmpty().startsWith("/config/login")

    fun isDeleteUserUrl(): Boolean = url.startsWith(DELETE_USER_URL)

    /** The page to show after the login: the ".done" parameter, else the address itself. */
    fun toUrl(): String = uri.getQueryParameter(".done") ?: url

    companion object {
        const val LOGIN_HOST = "login.weltalin.co.jp"
        const val DELETE_USER_URL = "https://account.edit.weltalin.co.jp/delete_user"
    }
}
