/*
 * Supplies the home screen's collaborators: most create methods construct a new object per call,
 * while the get methods return shared platform or process-wide instances. Repositories are
 * resolved lazily from Koin with inject(), and other services are read from
 * DomainRegistry.ensureInstance() at call time through the private getters at the end.
 * createHomeViewModel differs because ViewModelProvider keeps its result in the owner's store, so
 * later calls can return the same instance.
 */
package jp.co.weltalin.android.yjtop.home

import jp.co.weltalin.android.yjtop.domain.repository.preference2.StreamPreferenceRepository

import jp.co.weltalin.android.yjtop.domain.stream.StreamStateHolder

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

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
import jp.co.weltalin.android.yjtop.tutorial.TutorialBalloonFragment
import jp.co.weltalin.shared.data.assisttab.AssistTabRepository
import jp.co.weltalin.shared.data.badge.BadgeRepository
import jp.co.weltalin.shared.data.homenotice.HomeNoticeRepository

import jp.co.weltalin.android.yjtop.domain.util.Clock

import org.greenrobot.eventbus.EventBus

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService

import jp.co.weltalin.android.yjtop.application.location.LocationService

import jp.co.weltalin.android.yjtop.application.menu.MenuService

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger

import jp.co.weltalin.android.yjtop.domain.DomainRegistry

/**
 * Holds no mutable state of its own, so apart from the ViewModel, two calls to a create method
 * give two independent objects, and a caller that needs one shared instance must keep the first
 * result.
 */
internal class DefaultHomeModule : HomeModule, KoinComponent {
    override fun createServiceLogger(): ServiceLogger<HomeScreen> {
        // Each call wraps a new HomeScreen, so separate loggers share no screen object.
        return ServiceLogger(HomeScreen())
    }

    /**
     * Returns an empty builder, so any capabilities or transports must be added by the caller
     * before build().
     */
    override fun createNetworkRequestBuilder(): NetworkRequest.Builder {
        return NetworkRequest.Builder()
    }

    override fun createStreamTabsService(): StreamTabsService {
        return StreamTabsService()
    }

    override fun createLifetoolFragment(): Fragment = LifetoolFragment()

    override fun createEmgFragment(): Fragment = EmgFragment()

    /**
     * Unlike its neighbours, this one is built through newInstance() rather than the constructor.
     */
    override fun createLocalEmgFragment(): Fragment = LocalEmgFragment.newInstance()

    override fun createLoginPanelFragment(): Fragment = LoginPanelFragment()

    override fun createTutorialBalloonFragment(): Fragment = TutorialBalloonFragment()

    /**
     * A null bcookie is passed through as is; like the app's other cross-use services it asks as
     * one without the LINE app.
     */
    override fun createCrossUseListener(bcookie: String?, context: Context): CrossUseService =
            CrossUseService(
                    bcookie = bcookie,
                    hasLineApp = false
            )

    override fun createPersonalTopLink1stFragment(): Fragment = PersonalTopLink1stFragment()

    override fun createBrandPanelAdFragment(): Fragment = BrandPanelAdFragment()

    override fun createKisekaeFragment(): Fragment = KisekaeFragment()

    override fun createTabbarFragment(): Fragment = TabbarFragment()

    override fun createTabPromoBalloonFragment(): Fragment = TabPromoBalloonFragment()

    /**
     * The registry is resolved when this runs, so the service gets whatever ensureInstance()
     * returns at that moment.
     */
    override fun createLocationService(): LocationService =
            LocationService(
                    domainRegistry = appComponent
            )

    /**
     * Only the login service comes from the registry; the logger, disposables, location service
     * and listener are the caller's own objects, so the presenter works on the same instances the
     * caller holds.
     */
    override fun createExtraContentsPresenter(
            view: ExtraContentsView,
            serviceLogger: ServiceLogger<HomeScreen>,
            compositeDisposable: CompositeDisposable,
            locationService: LocationService,
            crossUseListener: CrossUseListener
    ): ExtraContentsPresenter =
            ExtraContentsPresenter(
                    view = view,
                    serviceLogger = serviceLogger,
                    compositeDisposable = compositeDisposable,
                    loginService = appComponent.loginService,
                    locationService = locationService,
                    crossUseListener = crossUseListener
            )

    /**
     * Wall-clock time, which jumps if the device clock is changed, so differences between two
     * readings are not reliable durations.
     */
    override fun getCurrentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    /**
     * The process-wide default bus, so events posted here reach any subscriber registered on
     * EventBus.getDefault() elsewhere.
     */
    override fun getEventBus(): EventBus = EventBus.getDefault()

    /**
     * Work runs on AppSchedulers.subThread(); reading homeNoticeRepository here triggers the Koin
     * lookup on first use.
     */
    override fun createHomeNoticeService(): HomeNoticeService =
            HomeNoticeService(
                domainRegistry = appComponent,
                scheduler = AppSchedulers.subThread(),
                homeNoticeRepository = homeNoticeRepository
            )

    /**
     * ViewModelProvider calls the factory only when the owner's store has no HomeViewModel yet.
     * For example, a second call with the same Activity returns the first instance, and the
     * StreamTabsService built for that second call goes unused.
     */
    override fun createHomeViewModel(owner: ViewModelStoreOwner): HomeViewModel =
            ViewModelProvider(
                    owner,
                    HomeViewModel.createFactory(
                            streamService,
                            createStreamTabsService(),
                            streamStateHolder,
                            loginService
                    )
            )
                    .get(HomeViewModel::class.java)

    /**
     * The location, menu and notice services are built inline rather than through
     * createLocationService or createHomeNoticeService, so the badge service holds its own
     * instances, configured the same way as those methods' results.
     */
    override fun createHomeBadgeService(): HomeBadgeService =
            HomeBadgeService(
                    loginService,
                    locationService = LocationService(
                            domainRegistry = appComponent
                    ),
                    menuService = MenuService(
                            domainRegistry = appComponent
                    ),
                    homeNoticeService = HomeNoticeService(
                        domainRegistry = appComponent,
                        scheduler = AppSchedulers.subThread(),
                        homeNoticeRepository = homeNoticeRepository,
                    ),
                    homePreferenceRepository = appComponent.preferenceRepositories.home(),
                    getAssistEventId = AssistEventIdProvider(
                        assistTabRepository = assistTabRepository
                    ),
                    getAssistEventsBadge = GetAssistEventsBadgeUseCase(
                        badgeRepository = badgeRepository
                    ),
                    clock = Clock(),
            )

    /**
     * The cast throws if the lookup returns null, so this never yields null.
     */
    override fun createConnectivityManager(context: Context): ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Returns the activity-level manager, not a fragment's child manager.
     */
    override fun getFragmentManager(activity: FragmentActivity): FragmentManager =
            activity.supportFragmentManager

    /**
     * Read from the registry on each call, with no copy kept here.
     */
    override fun getAdjustService2(): AdjustService =
            appComponent.adjustService

    /**
     * Each repository is looked up in Koin on first access and then cached; a missing definition
     * throws at that first access, not at construction.
     */
    private val homeNoticeRepository: HomeNoticeRepository by inject()
    private val badgeRepository: BadgeRepository by inject()
    private val assistTabRepository: AssistTabRepository by inject()
    /**
     * Read through DomainRegistry.ensureInstance() on every access rather than stored, so each
     * getter below also goes back to the container each time.
     */
    private val appComponent: DomainRegistry
        get() = DomainRegistry.ensureInstance()
    /**
     * Like the two getters below, this goes through appComponent again on every read.
     */
    private val streamStateHolder: StreamStateHolder
        get() = appComponent.streamStateHolder
    private val streamService: StreamPreferenceRepository
        get() = appComponent.preferenceRepositories.stream()
    private val loginService: LoginService
        get() = appComponent.loginService
}
