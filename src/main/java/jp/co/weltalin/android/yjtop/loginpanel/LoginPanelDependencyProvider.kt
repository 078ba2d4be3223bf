/*
 * Gives the login panel its presenter, event bus and login service. The implementation takes the
 * default EventBus and the registry's login service.
 */
package jp.co.weltalin.android.yjtop.loginpanel

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import org.greenrobot.eventbus.EventBus

/** What the login panel is made with. */
interface LoginPanelDependencyProvider {
    fun createPresenter(view: LoginPanelView): LoginPanelPresenter
    fun eventBus(): EventBus
    fun loginService(): LoginService
}

class LoginPanelDependencyProviderImpl : LoginPanelDependencyProvider {
    /**
     * Each call makes a new presenter, built with the same service that loginService() returns.
     */
    override fun createPresenter(view: LoginPanelView) = LoginPanelPresenter(view, loginService())
    override fun eventBus(): EventBus = EventBus.getDefault()
    override fun loginService(): LoginService = DomainRegistry.getInstance().loginService
}
