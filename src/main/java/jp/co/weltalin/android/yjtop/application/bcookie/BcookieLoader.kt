package jp.co.weltalin.android.yjtop.application.bcookie

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/** The browser cookie ("B") of the service's web domain, as the sign-in SDK stored it; null without one. */
class BcookieLoader(private val domainRegistry: DomainRegistry) {

    fun getBcookie(): String? = domainRegistry.loginService.getCookieManager().cookie
        .split(';')
        .map { it.trim() }
        .firstOrNull { it.startsWith("B=") }
        ?.substring(2)
}
