package jp.co.weltalin.android.yjtop.loginpanel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.servicelogger.LinkLog
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.log.ClickLog
import jp.co.weltalin.android.yjtop.servicelogger.log.ViewLog
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.HomeScreen

/**
 * The home screen's login panel: shown while the user is logged out, hidden once logged in (checked on
 * resume and on each login or logout made while the screen is up). Its two buttons are logged under the
 * home screen when the panel shows and when tapped.
 */
class LoginPanelPresenter(private val view: LoginPanelView, private val loginService: LoginService) {

    private val screen = HomeScreen()

    fun initialize(context: Context?) {
        (context as? LifecycleOwner)?.let { owner -> loginService.observeLoginAction(owner) { updateVisibility() } }
    }

    fun onResume() = updateVisibility()

    fun onShow() = ServiceLogger2.logView(ViewLog.create(screen.getSpaceId(), screen.getPageParams(), LOGIN).add(REGISTER))

    fun onLoginClick() = ServiceLogger2.logClick(ClickLog.create(screen.getSpaceId(), screen.getPageParams(), LOGIN))

    fun onRegisterClick() = ServiceLogger2.logClick(ClickLog.create(screen.getSpaceId(), screen.getPageParams(), REGISTER))

    private fun updateVisibility() = if (loginService.isLoggedIn) view.hide() else view.show()

    private companion object {
        val LOGIN = LinkLog.create("lgnpnl", "login")
        val REGISTER = LinkLog.create("lgnpnl", "regist")
    }
}
