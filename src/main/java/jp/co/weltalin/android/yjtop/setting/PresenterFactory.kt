/*
 * Supplies the settings screen with its screen logger and its login service.
 * DefaultPresenterFactory makes a new ServiceLoggerImpl around a new SettingScreen on each call,
 * and reads loginService from the DomainRegistry singleton each time it is asked.
 */
package jp.co.weltalin.android.yjtop.setting

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.smartsensor.screen.setting.SettingScreen

/** What [SettingActivity] is made of: its screen log and the login service. */
interface PresenterFactory {
    fun createSmartSensor(): ServiceLogger2<SettingScreen>

    fun getAuthManager(): LoginService
}

class DefaultPresenterFactory : PresenterFactory {
    override fun createSmartSensor(): ServiceLogger2<SettingScreen> = ServiceLoggerImpl(SettingScreen())

    override fun getAuthManager(): LoginService = DomainRegistry.getInstance().loginService
}
