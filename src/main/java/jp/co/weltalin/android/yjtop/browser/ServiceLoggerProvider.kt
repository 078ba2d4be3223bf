/*
 * Puts the location dialog's logger behind an interface, so another provider can replace the
 * default one.
 */
package jp.co.weltalin.android.yjtop.browser

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingLogScreen

/** Gives the location error dialog its log. */
interface ServiceLoggerProvider {
    fun provide(): ServiceLogger<LocationSettingLogScreen>
}

class DefaultServiceLoggerProvider : ServiceLoggerProvider {
    /**
     * Builds a new ServiceLogger on each call rather than sharing one.
     */
    override fun provide(): ServiceLogger<LocationSettingLogScreen> = ServiceLogger(LocationSettingLogScreen())
}
