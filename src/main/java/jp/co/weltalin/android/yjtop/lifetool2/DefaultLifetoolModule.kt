/*
 * Builds the home tool screen's collaborators, taking shared services from the DomainRegistry
 * instance returned by ensureInstance. createPresenter gives one LifetoolSession and one
 * LifetoolDataSource to both the presenter and its LifetoolDataCoordinator, along with use cases
 * that are each built over the same domain. Every factory method and property getter builds or
 * looks up its value on each call, so this class caches nothing. Callers that need one shared
 * instance must keep what they receive.
 */
package jp.co.weltalin.android.yjtop.lifetool2

import android.content.Context

import androidx.fragment.app.Fragment

import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.d.LifetoolSession
import jp.co.weltalin.android.yjtop.application.g0.LifetoolPushUseCase
import jp.co.weltalin.android.yjtop.application.g0.LifetoolRecommendUseCase
import jp.co.weltalin.android.yjtop.application.k0.LifetoolBannerUseCase
import jp.co.weltalin.android.yjtop.application.l.LifetoolSensorUseCase
import jp.co.weltalin.android.yjtop.application.m0.LifetoolOperatorUseCase
import jp.co.weltalin.android.yjtop.application.n.LifetoolTimerUseCase
import jp.co.weltalin.android.yjtop.application.p.LifetoolDataCoordinator
import jp.co.weltalin.android.yjtop.application.p.LifetoolDataSource
import jp.co.weltalin.android.yjtop.application.q.LifetoolTrackingUseCase
import jp.co.weltalin.android.yjtop.application.s.LifetoolSettingsUseCase
import jp.co.weltalin.android.yjtop.common.x.AppStateChecker
import jp.co.weltalin.android.yjtop.common.x.PreferenceStore
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.AuthManager
import jp.co.weltalin.android.yjtop.home.LifetoolListener
import jp.co.weltalin.android.yjtop.kisekae.KisekaeThemeDresser
import jp.co.weltalin.android.yjtop.smartsensor.SmartSensorHolder
import jp.co.weltalin.android.yjtop.smartsensor.e.i.SmartSensorLifetoolLog
import jp.co.weltalin.android.yjtop.smartsensor.e.i.SmartSensorLifetoolState
import jp.co.weltalin.android.yjtop.toolaction.ToolActionPresenter
import jp.co.weltalin.android.yjtop.toolaction.ToolRouter
import jp.co.weltalin.android.yssens.YSSensPvRequest

import org.greenrobot.eventbus.EventBus

class DefaultLifetoolModule : LifetoolModule {

    /**
     * Looked up through the registry on every read instead of being stored in a field.
     */
    override val loginService: AuthManager
        get() {
            val domain = DomainRegistry.ensureInstance()
            return domain.loginService
        }

    override val kisekaeThemeDresser: KisekaeThemeDresser
        get() = KisekaeThemeDresser.instance()

    override fun createPresenter(
        view: LifetoolView,
        context: Context,
        fragment: Fragment,
        lifetoolListener: LifetoolListener
    ): LifetoolPresenter {
        val domain = DomainRegistry.ensureInstance()
        // This one session instance goes to both the data source and the presenter, so they share
        // the same session state.
        val session = LifetoolSession()
        // The same store is passed to the presenter directly and into LifetoolDataCoordinator
        // below, so both work on one data source.
        val signupLifetoolStore = LifetoolDataSource(domain, session)
        // This router belongs to this presenter only; createToolActionPresenter builds a separate
        // one.
        val router = ToolRouter(fragment)
        val loginService = this.loginService

        // The operator name is read from the context once, at creation. The timer use case gets
        // AppSchedulers.subThread() as its worker scheduler.
        return LifetoolPresenterImpl(
            view = view,
            toolRouter = router,
            lifetoolListener = lifetoolListener,
            lifetoolDataSource = signupLifetoolStore,
            preferenceGroup = LifetoolTrackingUseCase(domain = domain),
            loginService = loginService,
            useCaseCampaign = LifetoolBannerUseCase(domain = domain),
            useCasePush = LifetoolPushUseCase(domain = domain),
            defaultBus = EventBus.getDefault(),
            useCaseOperator = LifetoolOperatorUseCase(domain, AppStateChecker.getOperatorName(context)),
            useCaseSettings = LifetoolSettingsUseCase(domain),
            useCaseRecommend = LifetoolRecommendUseCase(domain),
            screenSizeService = domain.screenSizeService,
            yssens = YSSensPvRequest(context),
            useCaseSensor = LifetoolSensorUseCase(domain),
            preferenceStore = PreferenceStore(
                context,
                domain.preferenceRepositories
            ),
            dataCoordinator = LifetoolDataCoordinator(signupLifetoolStore, domain),
            useCaseTimer = LifetoolTimerUseCase(domain = domain, workerScheduler = AppSchedulers.subThread()),
            session = session
        )
    }

    override fun createToolActionPresenter(fragment: Fragment): ToolActionPresenter {
        return ToolActionPresenter(
            router = ToolRouter(fragment)
        )
    }

    override fun createAdapter(
        context: Context,
        lifetoolAdapterListener: LifetoolAdapter.LifetoolAdapterListener
    ): LifetoolAdapter {
        // The dresser is passed as a lambda, so the adapter gets it when the lambda is invoked,
        // not an instance captured here.
        return LifetoolAdapter(
            lifetoolAdapterListener,
            LifetoolLayoutProvider(context)
        ) { kisekaeThemeDresser }
    }

    /**
     * Each read makes a new holder with fresh state, so reading this twice gives two unrelated
     * holders; the same holds for smartSensorLog.
     */
    override val smartSensorState: SmartSensorHolder<SmartSensorLifetoolState>
        get() = SmartSensorHolder(SmartSensorLifetoolState())

    override val smartSensorLog: SmartSensorHolder<SmartSensorLifetoolLog>
        get() = SmartSensorHolder(SmartSensorLifetoolLog())
}
