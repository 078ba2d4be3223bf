package jp.co.weltalin.android.yjtop.pushlist

import android.app.Activity
import jp.co.weltalin.android.yjtop.application.tabbar.TabBarBadgeService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.pushlist.PushListScreen

/** What the notification list's host screen asks: its log, its theme, the sign-in prompt and what a resume does. */
interface PushListActivityPresenter {
    fun createServiceLogger(): ServiceLogger2<PushListScreen>

    fun toolbarState(): KisekaeSettings

    fun loginState(): LoginState

    fun resumeAction(): ResumeAction

    /** The sign-in prompt of a signed-in user whose sign-in is no longer valid. */
    interface LoginState {
        fun shouldShow(): Boolean

        fun show(activity: Activity)
    }

    fun interface ResumeAction {
        fun execute()
    }
}

class DefaultPushListActivityPresenter : PushListActivityPresenter {

    private val registry get() = DomainRegistry.ensureInstance()

    override fun createServiceLogger(): ServiceLogger2<PushListScreen> = ServiceLoggerImpl(PushListScreen())

    override fun toolbarState(): KisekaeSettings = KisekaeSettings.getInstance()

    override fun loginState() = object : PushListActivityPresenter.LoginState {
        override fun shouldShow(): Boolean = registry.loginService.let { it.isLoggedIn && !it.isLoginValid() }

        override fun show(activity: Activity) = registry.loginService.startLogin(activity, LOGIN_REQUEST, null)
    }

    /** Opening the list reads the notifications the assist tab's badge announced. */
    override fun resumeAction() = PushListActivityPresenter.ResumeAction { TabBarBadgeService(registry).clearAssistBadge() }

    private companion object {
        const val LOGIN_REQUEST = 1000
    }
}
