package jp.co.weltalin.android.yjtop.application.bcookie

import android.webkit.CookieManager
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.yconnect.sso.CookieIssuer

/**
 * The browser cookie ("B") of the service's web domain, as the sign-in SDK stored it (or the old ad SDK
 * handed it over, [setBcookie]); null without one.
 */
class BcookieLoader(private val domainRegistry: DomainRegistry) {

    fun getBcookie(): String? = domainRegistry.loginService.getCookieManager().cookie
        .split(';')
        .map { it.trim() }
        .firstOrNull { it.startsWith("B=") }
        ?.substring(2)

    /**
     * Keeps the B cookie the old ad SDK answered in the web cookie store, where [getBcookie] reads it;
     * an empty answer (no cookie) keeps the stored one.
     */
    fun setBcookie(bcookie: String) {
        if (bcookie.isNotEmpty()) CookieManager.getInstance().setCookie(CookieIssuer.COOKIE_DOMAIN_URL, "B=$bcookie")
    }
}
