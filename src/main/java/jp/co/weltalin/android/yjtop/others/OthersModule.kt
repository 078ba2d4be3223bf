package jp.co.weltalin.android.yjtop.others

import androidx.fragment.app.Fragment
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.others.OthersScreen

/** What [OthersActivity] is made of: its screen log, its menu fragment and the login service. */
interface OthersModule {
    fun createServiceLogger(): ServiceLogger2<OthersScreen>

    fun createFragment(): Fragment

    fun getLoginService(): LoginService
}

class DefaultOthersModule : OthersModule {
    override fun createServiceLogger(): ServiceLogger2<OthersScreen> = ServiceLoggerImpl(OthersScreen())

    override fun createFragment(): Fragment = OthersFragment()

    override fun getLoginService(): LoginService = DomainRegistry.getInstance().loginService
}

/** The host of [OthersFragment]: it logs in and shows the licences over the menu. */
interface OthersTopTabContract {
    interface SingleSource {
        fun requestLogin()

        fun showLicense()
    }
}
