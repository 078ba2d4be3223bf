package jp.co.weltalin.android.yjtop.domain.auth

import android.content.Context
import android.webkit.CookieManager
import jp.co.weltalin.yconnect.sso.CookieIssuer

/**
 * The login cookies the sign-in SDK issued into the app's web cookie store.
 */
class CookieManager2(context: Context) {

    private val appContext: Context = context.applicationContext

    /** The Cookie header value for the service's web domain ("" when none is stored). */
    val cookie: String
        get() = CookieManager.getInstance().getCookie(CookieIssuer.COOKIE_DOMAIN_URL).orEmpty()
}
