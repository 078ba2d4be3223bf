package jp.co.weltalin.android.yjtop.setting.location.region

import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingScreen

/** The loggers of [RegionCodeActivity]: its screen log and the user-action log it sends on each resume. */
interface RegionCodeActivityModule {
    fun domainLogger(): UserActionLogBuilder

    fun serviceLogger(): ServiceLogger2<LocationSettingScreen>

    fun userActionLogger(): UserActionLogger
}
