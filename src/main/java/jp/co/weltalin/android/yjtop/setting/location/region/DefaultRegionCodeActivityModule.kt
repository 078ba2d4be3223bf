/*
 * Hands out the loggers for the region-code screen, returning the same instance on every call. The
 * screen logger is built on first use. The other two are built when the module is constructed, so
 * DomainRegistry.ensureInstance() must succeed at that point.
 */
package jp.co.weltalin.android.yjtop.setting.location.region

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingScreen

class DefaultRegionCodeActivityModule : RegionCodeActivityModule {

    private val screenLogger: ServiceLogger2<LocationSettingScreen> by lazy {
        ServiceLoggerImpl(LocationSettingScreen())
    }

    /**
     * Taken once at construction instead of being looked up on each call.
     */
    private val userActionLogger: UserActionLogger =
            DomainRegistry.ensureInstance().getUserActionLogger()

    private val domainLogger: UserActionLogBuilder =
            UserActionLogBuilder(DomainRegistry.ensureInstance())

    override fun domainLogger(): UserActionLogBuilder {
        return domainLogger
    }

    override fun serviceLogger(): ServiceLogger2<LocationSettingScreen> {
        return screenLogger
    }

    override fun userActionLogger(): UserActionLogger {
        return userActionLogger
    }
}
