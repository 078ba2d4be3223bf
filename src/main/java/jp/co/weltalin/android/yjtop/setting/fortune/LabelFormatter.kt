package jp.co.weltalin.android.yjtop.setting.fortune

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.smartsensor.screen.setting.SettingFortuneScreen

/** What the fortune setting screen is made with: its screen logger. */
interface LabelFormatter {
    fun createScreenLogger(): ServiceLogger2<SettingFortuneScreen>
}

class DefaultLabelFormatter : LabelFormatter {
    override fun createScreenLogger(): ServiceLogger2<SettingFortuneScreen> = ServiceLoggerImpl(SettingFortuneScreen())
}
