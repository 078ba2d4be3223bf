package jp.co.weltalin.android.yjtop.setting

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.SettingLogger

/** The activity that holds the settings list opens the FIDO (biometric sign-in) settings. */
interface FidoHost {
    fun openFidoSettings()
}

/** Makes the settings list's log. */
interface FidoSessionFactory {
    fun create(): ServiceLogger<SettingLogger>
}

class DefaultFidoSessionFactory : FidoSessionFactory {
    override fun create() = ServiceLogger(SettingLogger())
}
