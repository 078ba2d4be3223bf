package jp.co.weltalin.yconnect.sso

import android.content.Context
import android.webkit.CookieManager
import java.io.IOException
import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.http.HttpCacheUtil
import jp.co.weltalin.yconnect.core.http.HttpHeaders
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.data.LoginDataManager

/**
 * Issues the web login cookies of the signed-in account: the cookie endpoint answers the access
 * token with Set-Cookie headers, which go into the web views' cookie store and become the
 * session's login status.
 */
class CookieIssuer {
    companion object {
        const val COOKIE_URL = "https://auth.login.weltalin.co.jp/yconnect/v2/cookie"
        const val COOKIE_DOMAIN_URL = "https://weltalin.co.jp"

        private val COOKIE_ATTRIBUTES = setOf(
            "expires", "max-age", "samesite", "secure", "httponly", "path", "domain", "priority", "partitioned"
        )

        @Throws(IssueCookieException::class)
        fun issueCookie(context: Context) {
            val accessToken = YJLoginManager.getInstance().getAccessToken(context)
            if (accessToken == null || !YJLoginManager.isLoggedIn(context)) {
                throw IssueCookieException(IssueCookieError.NOT_LOGGED_IN)
            }
            val http = HttpCacheUtil()
            try {
                http.get(COOKIE_URL, HttpParameters(), HttpHeaders().apply { put("Authorization", "Bearer $accessToken") })
            } catch (e: IOException) {
                throw IssueCookieException(IssueCookieError.REQUEST_ERROR)
            }
            if (http.responseCode != 200) throw IssueCookieException(IssueCookieError.REQUEST_ERROR)
            // Each cookie with its attributes (Path and Domain left out); the login status keeps only name=value.
            val cookies = mutableListOf<String>()
            http.responseHeaders["Set-Cookie"]?.split("; ").orEmpty().forEach { part ->
                val name = part.substringBefore('=').trim().lowercase()
                if (name in COOKIE_ATTRIBUTES) {
                    if (cookies.isNotEmpty() && name != "path" && name != "domain") {
                        cookies[cookies.lastIndex] += "; $part"
                    }
                } else if (part.contains('=')) {
                    cookies.add(part)
                }
            }
            if (cookies.isEmpty()) throw IssueCookieException(IssueCookieError.NO_COOKIE)
            val cookieManager = CookieManager.getInstance()
            cookies.forEach { cookieManager.setCookie(COOKIE_DOMAIN_URL, it) }
            cookieManager.flush()
            LoginDataManager.getInstance().saveLoginStatus(context, cookies.joinToString("; ") { it.substringBefore("; ") })
        }
    }
}
