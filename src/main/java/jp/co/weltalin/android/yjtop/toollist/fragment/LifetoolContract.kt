package jp.co.weltalin.android.yjtop.toollist.fragment

import android.content.Context
import android.telephony.TelephonyManager
import androidx.fragment.app.Fragment
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.application.lifetool.DiscoveryService
import jp.co.weltalin.android.yjtop.application.toollist.ToolListService
import jp.co.weltalin.android.yjtop.application.ymobile.YmobileService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.analysis.ApiErrorLog
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.PublicContents
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.toollist.ToolListScreenModule
import jp.co.weltalin.android.yjtop.toolaction.ToolRouter

/** What the tool list fragment works with (its `module`): the services of the list, its log and the tool router. */
interface LifetoolContract {
    fun screenLogger(): ServiceLogger<ToolListScreenModule>
    fun loginService(): LoginService
    fun ymobileService(context: Context): YmobileService
    fun crossUseService(context: Context): CrossUseService
    fun presenter(fragment: Fragment): ToolRouter
    fun toolService(): ToolListService
    fun publicContents(): Single<PublicContents>
    fun discoveryService(): DiscoveryService
    /** The area of the user's main region, empty when none is set (the fortune tool's discovery is asked per area). */
    fun localJis(): String
    /** Whether the SIM is SoftBank's (440-20, which Y!mobile SIMs share): the tool list asks for the carrier's tools. */
    fun isYmobileConnected(context: Context): Boolean
}

class DefaultLifetoolContract : LifetoolContract {
    private val registry get() = DomainRegistry.ensureInstance()
    private val discoveryService by lazy { DiscoveryService(registry) }

    override fun screenLogger() = ServiceLogger(ToolListScreenModule())
    override fun loginService(): LoginService = registry.loginService
    override fun ymobileService(context: Context) = YmobileService(registry, operatorName(context))
    /** The tool list's balloons come from the cross-use offer; the list knows no bcookie or LINE app (neither changes its balloons). */
    override fun crossUseService(context: Context) = CrossUseService(bcookie = null, hasLineApp = false)
    override fun presenter(fragment: Fragment) = ToolRouter(fragment)
    override fun toolService() = ToolListService(registry, ApiErrorLog())
    override fun publicContents(): Single<PublicContents> =
        registry.apiRepository.getPickupContents(registry.screenSizeService.isTablet())
    override fun discoveryService() = discoveryService
    override fun localJis(): String =
        runCatching { registry.preferenceRepositories.location().getMainRegion().localGovernmentCode }.getOrDefault("")
    override fun isYmobileConnected(context: Context): Boolean =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator == "44020"

    private fun operatorName(context: Context): String =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName.orEmpty()
}
