/*
 * Collects the factories that BrowserFragmentPresenter and BrowserActivityPresenter build their
 * parts from; DefaultBrowserPresenterModule builds all of them from one DomainRegistry. Most calls
 * return a new object each time, while the login service, preference repositories and screen size
 * service are read from the registry. The browser is made lazily: createBrowserFlowable constructs
 * the WebBrowser only when subscribed, and bindBrowser then ties that browser's pause and resume
 * to the activity's lifecycle once attach is called.
 */
package jp.co.weltalin.android.yjtop.browser

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ContextMenu
import android.view.View
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import java.net.HttpURLConnection
import java.net.URLEncoder
import jp.co.weltalin.android.commonbrowser.util.ClipboardUtil
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.kisekae.KisekaeThemeDownloadActivity
import android.webkit.URLUtil
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.commonbrowser.ActionModeWebView
import jp.co.weltalin.android.yjtop.common.ui.actionmode.YJActionModeCallbackFactory
import jp.co.weltalin.android.commonbrowser.util.DownloadHandler
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.bookmark.BrowserHistoryService
import jp.co.weltalin.android.yjtop.application.bookmark.MostVisitedService
import jp.co.weltalin.android.yjtop.application.browser.BrowserLoginService
import jp.co.weltalin.android.yjtop.application.browser.BrowserService
import jp.co.weltalin.android.yjtop.application.browser.WindowListService
import jp.co.weltalin.android.yjtop.browser.page.PageClients
import jp.co.weltalin.android.yjtop.browser.page.PageType
import jp.co.weltalin.android.yjtop.browser.page.WeatherPageClient
import jp.co.weltalin.android.yjtop.application.calendar.CalendarService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarNotification
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarPageClient
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogBuilder
import jp.co.weltalin.android.yjtop.domain.logger.useractionlogger.UserActionLogger
import jp.co.weltalin.android.yjtop.domain.repository.preference2.IndexingPreference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.Preference
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.util.Clock
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLoggerImpl
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.LifecycleEvent
import jp.co.weltalin.android.yjtop.splash.StartupState
import jp.co.weltalin.android.yjtop.servicelogger.screen.browser.BrowserScreenModule

/** What [BrowserFragmentPresenter] is built from: the browser's services, its page clients, trackers and the web view's helpers. */
interface BrowserPresenterModule {
    fun createLoadTracker(): LoadTracker
    fun createShannonLoadTracker(shannonId: String, deliveryId: String): LoadTracker
    fun getTabStatusHolder(): TabStatusHolder
    fun createPageClients(context: Context, activityConnector: BrowserActivityConnector, fragmentConnector: BrowserView): PageClients
    fun getBrowserLoginService(): BrowserLoginService
    fun getSettingPreferenceRepository(): SettingPreferenceRepository
    /**
     * The default returns the given lambda unchanged, with nothing wrapped around it.
     */
    fun createLogoutCallback(callback: () -> Unit): () -> Unit
    fun getLoginService(): LoginService
    fun createCompositeDisposable(): CompositeDisposable
    fun getEventLogger(): ServiceLogger<BrowserScreenModule>
    fun createRect(): Rect
    fun getCookieSyncer(context: Context): CookieSyncManager
    fun createBrowserService(browser: WebBrowser): BrowserService
    fun createWindowListService(browser: WebBrowser): WindowListService
    fun getDeviceInfo(): ScreenSizeService
    fun createSearchUrlBuilder(): SearchUrlBuilder
    fun getDownloadHandler(): DownloadHandler
    /**
     * browserModule comes from the caller; the default does not call getBrowserModule here, so the
     * caller decides which BrowserModule the listener is built with.
     */
    fun createWebViewListener(
        browser: WebBrowser,
        activityConnector: BrowserActivityConnector,
        fragmentConnector: BrowserView,
        context: Context,
        browserLoginService: BrowserLoginService,
        browserModule: BrowserModule
    ): BrowserWebViewListener
    fun getBrowserModule(): BrowserModule
    fun createWebViewDelegate(browser: WebBrowser, fragmentConnector: BrowserView, webViewContainer: ViewGroup): WebViewDelegate

    // What the activity's presenter (BrowserActivityPresenter) is built from.
    fun createAppSettings(context: Context): StartupState
    fun createCategoryPreference(): IndexingPreference
    fun createIndexingPreference(): IndexingPreference
    fun createDisposables(): CompositeDisposable
    fun createLifecycleEvents(): ServiceLogger2<LifecycleEvent>
    fun createSessionTracker(): UserActionLogger
    fun createUserActionLogger(): UserActionLogBuilder
    fun createClock(): Clock
    /** The screen's tabbed browser, over the screen's web view container. */
    fun createBrowserFlowable(activity: Activity): Flowable<WebBrowser>
    fun bindBrowser(browser: WebBrowser): BrowserBinder
}

/** Binds a browser to the screen it was made for: its web views pause and resume with the screen. */
fun interface BrowserBinder {
    /**
     * Nothing is bound until attach runs; the default adds one observer per call, so calling
     * attach twice forwards each resume and pause to the browser twice.
     */
    fun attach()
}

/**
 * With no argument it uses DomainRegistry.getInstance(), so default modules built this way share
 * that one registry.
 */
class DefaultBrowserPresenterModule(
    private val domainRegistry: DomainRegistry = DomainRegistry.getInstance()
) : BrowserPresenterModule {
    override fun createLoadTracker() = LoadTracker()
    /**
     * Same tracker as createLoadTracker but with two extra entries; for shannonId "a" and
     * deliveryId "b" the map is shannon_id to "a" and delivery_id to "b".
     */
    override fun createShannonLoadTracker(shannonId: String, deliveryId: String) =
        LoadTracker(mapOf("shannon_id" to shannonId, "delivery_id" to deliveryId))
    /**
     * A new TabStatusHolder on every call, so a caller that asks twice gets two separate holders.
     */
    override fun getTabStatusHolder() = TabStatusHolder()
    /**
     * PageClients receives a lambda from page type to client; only WEATHER and CALENDAR get a
     * client and every other type gets null. Each run of the lambda builds a new client and a new
     * BrowserService over whatever activityConnector.getBrowser() returns at that moment.
     */
    override fun createPageClients(context: Context, activityConnector: BrowserActivityConnector, fragmentConnector: BrowserView) =
        PageClients(fragmentConnector) { type ->
            when (type) {
                PageType.WEATHER -> WeatherPageClient(context, activityConnector, fragmentConnector, domainRegistry,
                    BrowserService(domainRegistry, activityConnector.getBrowser()), locationRepository = domainRegistry.locationRepository)
                // The calendar client's services are all built over the same registry; its
                // preference is the registry's calendarPreference, and CalendarNotification gets
                // the context passed to createPageClients.
                PageType.CALENDAR -> CalendarPageClient(activityConnector, fragmentConnector, CalendarService.from(domainRegistry),
                    domainRegistry.loginService, LocationService(domainRegistry), BrowserService(domainRegistry, activityConnector.getBrowser()),
                    domainRegistry.preferenceRepositories.calendarPreference, CalendarNotification(context, domainRegistry))
                else -> null
            }
        }
    /**
     * A new BrowserLoginService per call, each wrapping the registry's single login service.
     */
    override fun getBrowserLoginService() = BrowserLoginService(domainRegistry.loginService)
    override fun getSettingPreferenceRepository(): SettingPreferenceRepository = domainRegistry.preferenceRepositories.setting()
    override fun createLogoutCallback(callback: () -> Unit) = callback
    override fun getLoginService(): LoginService = domainRegistry.loginService
    override fun createCompositeDisposable() = CompositeDisposable()
    /**
     * A new ServiceLogger per call, each around its own BrowserScreenModule.
     */
    override fun getEventLogger() = ServiceLogger(BrowserScreenModule())
    override fun createRect() = Rect()
    /**
     * CookieSyncManager.createInstance must run before CookieSyncManager.getInstance can be used,
     * so this call also sets that up for later callers.
     */
    override fun getCookieSyncer(context: Context): CookieSyncManager = CookieSyncManager.createInstance(context)
    override fun createBrowserService(browser: WebBrowser) = BrowserService(domainRegistry, browser)
    override fun createWindowListService(browser: WebBrowser) = WindowListService(browser)
    override fun getDeviceInfo(): ScreenSizeService = domainRegistry.screenSizeService
    override fun createSearchUrlBuilder() = SearchUrlBuilder()
    override fun getDownloadHandler() = DownloadHandler()

    /**
     * Each call builds a new DefaultBrowserModule over this module's registry, so its tracker and
     * other fields are not shared between calls.
     */
    override fun getBrowserModule(): BrowserModule = DefaultBrowserModule(domainRegistry)

    override fun createWebViewListener(
        browser: WebBrowser,
        activityConnector: BrowserActivityConnector,
        fragmentConnector: BrowserView,
        context: Context,
        browserLoginService: BrowserLoginService,
        browserModule: BrowserModule
    ) = BrowserWebViewListener(browser, activityConnector, fragmentConnector, context, browserLoginService, browserModule)

    override fun createWebViewDelegate(browser: WebBrowser, fragmentConnector: BrowserView, webViewContainer: ViewGroup) =
        WebViewDelegate(browser, fragmentConnector, webViewContainer)

    /**
     * StartupState gets the given context together with the registry's login service and its whole
     * set of preference repositories.
     */
    override fun createAppSettings(context: Context) =
        StartupState(context, domainRegistry.loginService, domainRegistry.preferenceRepositories)
    /**
     * Delegates to createIndexingPreference, so both preferences are read from the same store
     * named IndexingPreference.NAME, each call building a new wrapper.
     */
    override fun createCategoryPreference() = createIndexingPreference()
    /**
     * The store is opened on the registry's application context, not on an activity.
     */
    override fun createIndexingPreference() = IndexingPreference(Preference(domainRegistry.appContext, IndexingPreference.NAME))
    override fun createDisposables() = CompositeDisposable()
    override fun createLifecycleEvents(): ServiceLogger2<LifecycleEvent> = ServiceLoggerImpl(LifecycleEvent())
    /**
     * Returns UserActionLogger itself rather than a new instance, so every call shares the same
     * logger.
     */
    override fun createSessionTracker() = UserActionLogger
    override fun createUserActionLogger() = UserActionLogBuilder(domainRegistry)
    override fun createClock() = Clock()
    /**
     * fromCallable defers the work: the WebBrowser is built only on subscription, once per
     * subscriber, and findViewById runs then, so the activity's layout must already be set. An
     * exception from the constructor reaches the subscriber's onError.
     */
    override fun createBrowserFlowable(activity: Activity): Flowable<WebBrowser> =
        Flowable.fromCallable { WebBrowser(activity, activity.findViewById(R.id.browser_webview_container)) }
    /**
     * browser.context is cast with as?, so when the context is not a LifecycleOwner, attach adds
     * no observer and the browser is never paused or resumed from here.
     */
    override fun bindBrowser(browser: WebBrowser) = BrowserBinder {
        (browser.context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            // Only resume and pause reach the browser through this observer; the other lifecycle
            // events are ignored.
            override fun onResume(owner: LifecycleOwner) = browser.onResume()
            override fun onPause(owner: LifecycleOwner) = browser.onPause()
        })
    }
}
