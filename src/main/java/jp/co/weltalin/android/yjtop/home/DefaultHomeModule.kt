package jp.co.weltalin.android.yjtop.home

import preference.LifetoolPreference
import preference.PersonalPushRepository
import preference.SearchPreferenceRepository
import preference.SettingPreferenceRepository
import preference.StreamPreferenceRepository
import preference.WeatherWidgetRepository

import autoplay.AutoPlayVideoPlayableManager

import stream.StreamStateHolder

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager.widget.ViewPager

import carrier.OperatorService

import io.reactivex.disposables.CompositeDisposable

import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.ads.ui.fragment.BrandPanelAdFragment
import jp.co.weltalin.android.yjtop.application.homenotice.HomeNoticeService
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.application.tabbar.HomeBadgeService
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService
import jp.co.weltalin.android.yjtop.domain.assist.AssistEventIdProvider
import jp.co.weltalin.android.yjtop.domain.assist.GetAssistEventsBadgeUseCase
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.emg.EmgFragment
import jp.co.weltalin.android.yjtop.kisekae.KisekaeFragment
import jp.co.weltalin.android.yjtop.lifetool.LifetoolFragment
import jp.co.weltalin.android.yjtop.localemg.LocalEmgFragment
import jp.co.weltalin.android.yjtop.loginpanel.LoginPanelFragment
import jp.co.weltalin.android.yjtop.personaltoplink1st.PersonalTopLink1stFragment
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.HomeScreen
import jp.co.weltalin.android.yjtop.stream2.promo.TabPromoBalloonFragment
import jp.co.weltalin.android.yjtop.tabbar.TabbarFragment
import jp.co.weltalin.android.yjtop.toplink1st.TopLink1stFragment
import jp.co.weltalin.android.yjtop.tutorial.TutorialBalloonFragment
import jp.co.weltalin.shared.data.assisttab.AssistTabRepository
import jp.co.weltalin.shared.data.badge.BadgeRepository
import jp.co.weltalin.shared.data.homenotice.HomeNoticeRepository
import jp.co.weltalin.shared.data.quickinfo.QuickInfoRepository

import time.Clock

import org.greenrobot.eventbus.EventBus

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import crossuse.CrossUseListener
import crossuse.CrossUseService

import homeservice.HomeService
import homeservice.HomeServiceImpl

import location.LocationService

import menu.MenuService

import logging.ServiceLogger

import pushoptin.PushOptinApi

import contextservice.ContextService

import homeparams.HomeParamsService

import id.IdSession

import logger.LoggerProvider
import logger.ServiceLoggerImpl

import market.MarketLauncher

import router.AssistRouter

import telephony.OperatorNameProvider

import scroll.ScrollBehaviorHelper

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/**
 * Factory for the home screen's collaborators. Most methods return a new instance per call; the
 * exceptions are the view model (scoped to its owner), the default EventBus, the system
 * ConnectivityManager and the activity's own fragment manager.
 */
internal class DefaultHomeModule : HomeModule, KoinComponent {
    /**
     * Every call creates a new logger bound to a new HomeScreen.
     */
    override fun createServiceLogger(): ServiceLogger<HomeScreen> {
        return ServiceLoggerImpl(HomeScreen())
    }

    /**
     * A new builder per call keeps capabilities added by one caller out of another caller's
     * request.
     */
    override fun createNetworkRequestBuilder(): NetworkRequest.Builder {
        return NetworkRequest.Builder()
    }

    override fun createStreamTabsService(): StreamTabsService {
        return StreamTabsService()
    }

    override fun createAuthRouter(activity: Activity, loginService: LoginService): AssistRouter {
        return AssistRouter(activity, loginService)
    }

    override fun createHomeService() = HomeService(appComponent)

    /**
     * Work is scheduled on AppSchedulers.subThread(), so results arrive off the calling thread
     * unless the caller switches back.
     */
    override fun createHomeServiceImpl() = HomeServiceImpl(
        appComponent,
        AppSchedulers.subThread()
    )

    override fun createIdSession(context: Context) = IdSession(context)

    /**
     * Each call creates a fresh LocationService and HomeParamsService for the creator; the
     * preference repositories come from the container's preferences.
     */
    override fun createHomePageParamsCreator(
            context: Context,
            activity: HomeActivity
    ): HomePageParamsCreator =
        HomePageParamsCreator(
                context = context,
                activity = activity,
                locationService = createLocationService(),
                lifetoolService = lifetoolService,
                pushService = pushService,
                streamService = streamService,
                homeParamsService = createHomeParamsService(),
                searchService = searchService,
                widgetService = widgetService,
                settingService = settingService,
                loginService = loginService,
                quickInfoRepository = quickInfoRepository
        )

    override fun createPushOptinApi(): PushOptinApi = PushOptinApi(appComponent)

    override fun createLoggerProvider(context: Context): LoggerProvider =
            LoggerProvider(context)

    override fun createLifetoolFragment(): Fragment = LifetoolFragment()

    override fun createHomePresenter(
            view: HomeView,
            router: AssistRouter
    ): HomePresenter = HomePresenterImpl(
            view,
            router
    )

    /**
     * The operator name is read once here, so the service keeps the value seen at creation time.
     */
    override fun createOperatorService(context: Context): OperatorService =
        OperatorService(appComponent, OperatorNameProvider.getOperatorName(context))

    override fun createEmgFragment(): Fragment = EmgFragment()

    override fun createLocalEmgFragment(): Fragment = LocalEmgFragment.newInstance()

    override fun createLoginPanelFragment(): Fragment = LoginPanelFragment()

    override fun createTutorialBalloonFragment(): Fragment = TutorialBalloonFragment()

    /**
     * A null bcookie is passed through as is; market info is read from the context on every call.
     */
    override fun createCrossUseListener(bcookie: String?, context: Context): CrossUseService =
            CrossUseService(
                    bcookie = bcookie,
                    data = MarketLauncher.getMarketInfo(context)
            )

    override fun createTopLink1stFragment(): Fragment = TopLink1stFragment()

    override fun createPersonalTopLink1stFragment(): Fragment = PersonalTopLink1stFragment()

    override fun createBrandPanelAdFragment(): Fragment = BrandPanelAdFragment()

    override fun createKisekaeFragment(): Fragment = KisekaeFragment()

    override fun createTabbarFragment(): Fragment = TabbarFragment()

    override fun createTabPromoBalloonFragment(): Fragment = TabPromoBalloonFragment()

    /**
     * Not cached; each call returns a new LocationService.
     */
    override fun createLocationService(): LocationService =
            LocationService(
                    appComponent = appComponent
            )

    private fun createHomeParamsService(): HomeParamsService =
            HomeParamsService(
                    appComponent = appComponent
            )

    override fun createContextService(context: Context): ContextService =
            ContextService(
                    context = context,
                    appComponent = appComponent
            )

    override fun createExtraContentsPresenter(
            view: ExtraContentsView,
            serviceLogger: ServiceLogger<HomeScreen>,
            compositeDisposable: CompositeDisposable,
            locationService: LocationService,
            crossUseListener: CrossUseListener
    ): ExtraContentsPresenter =
            ExtraContentsPresenterImpl(
                    view = view,
                    serviceLogger = serviceLogger,
                    disposables = compositeDisposable,
                    loginService = appComponent.loginService,
                    locationService = locationService,
                    crossUseListener = crossUseListener
            )

    /**
     * Wall-clock milliseconds since the epoch; the value can move backwards if the device clock is
     * changed.
     */
    override fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Returns the process-wide default bus, so posters and subscribers reach each other only if
     * all of them use this same instance.
     */
    override fun getEventBus(): EventBus = EventBus.getDefault()

    /**
     * Uses the same sub-thread scheduler and injected repository as the notice service built
     * inside createHomeBadgeService, but it is a separate instance.
     */
    override fun createHomeNoticeService(): HomeNoticeService =
            HomeNoticeService(
                appComponent = appComponent,
                backgroundScheduler = AppSchedulers.subThread(),
                homeNoticeRepository = homeNoticeRepository
            )

    /**
     * ViewModelProvider hands back the HomeViewModel already held by this owner, so the factory
     * and the services passed to it are only used on the first call for that owner; later calls
     * get the same instance.
     */
    override fun createHomeViewModel(owner: ViewModelStoreOwner): HomeViewModel =
            ViewModelProvider(
                    owner,
                    HomeViewModel.factory(
                            streamService,
                            createStreamTabsService(),
                            streamStateHolder,
                            loginService
                    )
            )
                    .get(HomeViewModel::class.java)

    /**
     * Each call builds its own LocationService, MenuService and HomeNoticeService, so the badge
     * service shares none of them with instances returned by createLocationService or
     * createHomeNoticeService.
     */
    override fun createHomeBadgeService(): HomeBadgeService =
            HomeBadgeService(
                    loginService,
                    locationService = LocationService(
                            appComponent = appComponent
                    ),
                    menuService = MenuService(
                            appComponent = appComponent
                    ),
                    homeNoticeService = HomeNoticeService(
                        appComponent = appComponent,
                        backgroundScheduler = AppSchedulers.subThread(),
                        homeNoticeRepository = homeNoticeRepository,
                    ),
                    homeServiceComponent = appComponent.preferences().home(),
                    assistEventIdProvider = AssistEventIdProvider(
                        assistTabRepository = assistTabRepository
                    ),
                    getAssistEventsBadgeUseCase = GetAssistEventsBadgeUseCase(
                        badgeRepository = badgeRepository
                    ),
                    clock = Clock(),
            )

    override fun createConnectivityManager(context: Context): ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun createHomeScrollController(
            activity: FragmentActivity,
            viewPager: ViewPager,
            view: View,
            homeScroller: ScrollBehaviorHelper
    ): AutoPlayVideoPlayableManager =
            AutoPlayVideoPlayableManager(
                    activity,
                    viewPager,
                    view,
                    homeScroller
            )

    /**
     * The activity-level manager, not a fragment's child manager, so fragments added through it
     * belong to the activity.
     */
    override fun getFragmentManager(activity: FragmentActivity): FragmentManager =
            activity.supportFragmentManager

    override fun getAdjustService2(): AdjustService =
            appComponent.adjustService

    /**
     * These resolve from Koin lazily on first read, not when the module is built, so Koin must be
     * started before any method that touches them runs.
     */
    private val homeNoticeRepository: HomeNoticeRepository by inject()
    private val badgeRepository: BadgeRepository by inject()
    private val assistTabRepository: AssistTabRepository by inject()
    private val quickInfoRepository: QuickInfoRepository by inject()
    /**
     * Read through DomainRegistry.ensureInstance() on every access rather than stored, so each
     * getter below also goes back to the container each time.
     */
    private val appComponent: DomainRegistry
        get() = DomainRegistry.ensureInstance()
    private val lifetoolService: LifetoolPreference
        get() = appComponent.preferences().lifetool()
    private val pushService: PersonalPushRepository
        get() = appComponent.preferences().push()
    private val searchService: SearchPreferenceRepository
        get() = appComponent.preferences().search()
    private val settingService: SettingPreferenceRepository
        get() = appComponent.preferences().setting()
    private val streamStateHolder: StreamStateHolder
        get() = appComponent.streamStateHolder
    private val streamService: StreamPreferenceRepository
        get() = appComponent.preferences().stream()
    private val widgetService: WeatherWidgetRepository
        get() = appComponent.preferences().widget()
    private val loginService: LoginService
        get() = appComponent.loginService
}
