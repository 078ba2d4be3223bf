/*
 * Tracks two authentication error results, which are null until set. The re-login promotion is
 * shown only for a logged-in user with either error true. isLoaded is true only after both setters
 * have run since construction or the last clear.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry

class ReLoginPromotion(domainRegistry: DomainRegistry) : Promotion() {

    private var hasAuthError: Boolean? = null
    private var hasLifeToolAuthError: Boolean? = null
    private val loginService: LoginService

    init {
        loginService = domainRegistry.loginService
    }

    override fun isShowable(flag: Flag): Boolean {
        return loginService.isLoggedIn && hasAuthenticationError()
    }

    /**
     * A result that is still null counts as no error.
     */
    private fun hasAuthenticationError() = hasAuthError == true || hasLifeToolAuthError == true

    fun setHasAuthError(hasAuthError: Boolean) {
        this.hasAuthError = hasAuthError
    }

    fun setHasLifetoolAuthError(hasLifetoolAuthError: Boolean) {
        this.hasLifeToolAuthError = hasLifetoolAuthError
    }

    fun clear() {
        hasAuthError = null
        hasLifeToolAuthError = null
    }

    fun isLoaded() = hasAuthError != null && hasLifeToolAuthError != null

}
