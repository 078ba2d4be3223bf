/*
 * Hands the tool list activity its screen logger, user-action logger and login service behind one
 * interface. The default takes the last two from the domain registry on every call instead of
 * holding them.
 */
package jp.co.weltalin.android.yjtop.toollist

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolListScreen

/** What the tool list activity works with: its screen log, the user-action log and the login. */
interface ToolListDependencies {
    fun serviceLogger(): ServiceLogger2<ToolListScreen>
    fun eventLogSink(): UserActionLogger
    fun loginService(): LoginService
}

class DefaultToolListDependencies : ToolListDependencies {
    /**
     * Each call returns a new ServiceLoggerImpl, so a caller that must log through one instance
     * should keep the one it gets.
     */
    override fun serviceLogger(): ServiceLogger2<ToolListScreen> = ServiceLoggerImpl(ToolListScreen())
    override fun eventLogSink(): UserActionLogger = DomainRegistry.ensureInstance().getUserActionLogger()
    override fun loginService(): LoginService = DomainRegistry.ensureInstance().loginService
}
