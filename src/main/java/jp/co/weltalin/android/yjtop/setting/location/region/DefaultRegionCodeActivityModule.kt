package jp.co.weltalin.android.yjtop.setting.location.region

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import logging.ServiceLogger
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.DomainUserActionLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.setting.location.LocationSettingScreen
import actionlog.UserActionLogger

class DefaultRegionCodeActivityModule : RegionCodeActivityModule {

    private val screenLogger: ServiceLogger<LocationSettingScreen> by lazy {
        ServiceLogger(LocationSettingScreen())
    }

    /**
     * Resolved from DomainRegistry at construction, whereas the screen logger is created on the
     * first serviceLogger() call.
     */
    private val userActionLogger: UserActionLogger =
            DomainRegistry.ensureInstance().getYjUserActionLogger()

    private val domainLogger: DomainUserActionLogger =
            DomainUserActionLogger(DomainRegistry.ensureInstance())

    /**
     * Each getter returns the same instance for this module's lifetime.
     */
    override fun domainLogger(): DomainUserActionLogger {
        return domainLogger
    }

    override fun serviceLogger(): ServiceLogger<LocationSettingScreen> {
        return screenLogger
    }

    override fun userActionLogger(): UserActionLogger {
        return userActionLogger
    }
}
