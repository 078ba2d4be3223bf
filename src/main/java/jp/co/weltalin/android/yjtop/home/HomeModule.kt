/*
 * Lists what the home activity obtains instead of building for itself: its fragments, the
 * extra-contents presenter, the home view model, its services, a logger, system services, and even
 * the clock and the event bus. Every member is abstract, so an implementation decides whether a
 * call returns a new object or a kept one. The presenter's factory takes a logger and a location
 * service whose types match what createServiceLogger and createLocationService return, so a caller
 * can build the presenter from this module's own products.
 */
package jp.co.weltalin.android.yjtop.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelStoreOwner
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseListener
import jp.co.weltalin.android.yjtop.application.crossuse.CrossUseService
import jp.co.weltalin.android.yjtop.application.homenotice.HomeNoticeService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.application.tabbar.HomeBadgeService
import jp.co.weltalin.android.yjtop.domain.adjust.AdjustService
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.screen.home.HomeScreen
import org.greenrobot.eventbus.EventBus

/** What [HomeActivity] is made of: its parts' fragments, its presenter, view model, services and logger. */
interface HomeModule {
    fun createServiceLogger(): ServiceLogger<HomeScreen>
    fun createNetworkRequestBuilder(): NetworkRequest.Builder
    fun createStreamTabsService(): StreamTabsService
    fun createLifetoolFragment(): Fragment
    fun createEmgFragment(): Fragment
    fun createLocalEmgFragment(): Fragment
    fun createLoginPanelFragment(): Fragment
    fun createTutorialBalloonFragment(): Fragment
    /**
     * The bcookie may be null and is given with the context it is used with.
     */
    fun createCrossUseListener(bcookie: String?, context: Context): CrossUseService
    fun createPersonalTopLink1stFragment(): Fragment
    fun createBrandPanelAdFragment(): Fragment
    fun createKisekaeFragment(): Fragment
    fun createTabbarFragment(): Fragment
    fun createTabPromoBalloonFragment(): Fragment
    fun createLocationService(): LocationService
    fun createExtraContentsPresenter(
        view: ExtraContentsView,
        serviceLogger: ServiceLogger<HomeScreen>,
        compositeDisposable: CompositeDisposable,
        locationService: LocationService,
        crossUseListener: CrossUseListener
    ): ExtraContentsPresenter
    /**
     * The home's time source, reached through the module so that another implementation can give a
     * fixed time.
     */
    fun getCurrentTimeMillis(): Long
    fun getEventBus(): EventBus
    fun createHomeNoticeService(): HomeNoticeService
    fun createHomeViewModel(owner: ViewModelStoreOwner): HomeViewModel
    fun createHomeBadgeService(): HomeBadgeService
    /**
     * Together with createNetworkRequestBuilder, this gives the two objects
     * ConnectivityManager.registerNetworkCallback works with.
     */
    fun createConnectivityManager(context: Context): ConnectivityManager
    /**
     * Takes the activity as an argument, so the caller chooses whose fragment manager is used.
     */
    fun getFragmentManager(activity: FragmentActivity): FragmentManager
    fun getAdjustService2(): AdjustService
}
