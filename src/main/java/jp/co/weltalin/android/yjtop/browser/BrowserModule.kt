/*
 * BrowserModule gives BrowserWebViewListener its screen size service, action mode factory, load
 * tracker and message handler, and builds its delegate. BrowserModule2 gives that delegate,
 * BrowserWebViewListenerPresenter, the services, preferences, tab manager, context and clock it
 * works through. DefaultBrowserModule makes a fresh DefaultBrowserModule2 for every delegate and
 * passes on its own DomainRegistry, the browser and the ConnectorFactory's context. Login service
 * and preference repositories come from that one registry, while the browser, history, push and
 * other services are built on demand.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.os.Handler
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference
import jp.co.weltalin.android.commonbrowser.ActionModeCallbackFactory
import jp.co.weltalin.android.commonbrowser.TabManager
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.application.bookmark.BrowserHistoryService
import jp.co.weltalin.android.yjtop.application.bookmark.MostVisitedService
import jp.co.weltalin.android.yjtop.application.browser.BrowserLoginService
import jp.co.weltalin.android.yjtop.application.browser.BrowserService
import jp.co.weltalin.android.yjtop.application.push.PushService
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.common.ui.actionmode.YJActionModeCallbackFactory
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BrowserPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.FollowStreamPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.KisekaePreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LifetoolPreference
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.yjtop.domain.util.Clock

/** What the page's web view listener ([BrowserWebViewListener]) is built with. */
interface BrowserModule {
    val settings: ScreenSizeService
    val actionModeCallbackFactory: ActionModeCallbackFactory
    val tracker: LoadTracker
    /**
     * The default wraps the given listener in a new BrowserWebViewListener.ListenerHandler on
     * every call, so two calls give two handlers.
     */
    fun getHandler(listener: BrowserWebViewListener): Handler
    fun createWebViewDelegate(view: BrowserView2, browser: WebBrowser, connectorFactory: ConnectorFactory,
        browserLoginService: BrowserLoginService): BrowserWebViewListener2
}

/** What the listener's presenter ([BrowserWebViewListenerPresenter]) reads and records through. */
interface BrowserModule2 {
    fun browserService(): BrowserService
    fun authService(): LoginService
    fun bookmarkService(): BrowserHistoryService
    fun mostVisitedService(): MostVisitedService
    fun pushService(): PushService
    /**
     * The default returns the same CompositeDisposable on every call, so disposables added by
     * different callers share one container and are cleared or disposed together.
     */
    fun compositeDisposable(): CompositeDisposable
    fun preferenceRepository(): BrowserPreferenceRepository
    fun cookieRepository(): LoginService
    fun followPreferences(): FollowStreamPreferenceRepository
    fun themePreferences(): KisekaePreferenceRepository
    fun streamTabsService(): StreamTabsService
    fun astrologyPreferences(): LifetoolPreference
    fun tabManager(): TabManager
    /**
     * The context is held weakly, so get() returns null once the screen's context has been
     * collected, and callers must check for that.
     */
    fun getContext(): WeakReference<Context>
    fun clock(): Clock
}

/** Hands the listener's presenter the screen's context. */
class ConnectorFactory(val context: Context)

/**
 * With no argument it uses DomainRegistry.getInstance(), so default modules built this way share
 * that one registry.
 */
class DefaultBrowserModule(
    private val domainRegistry: DomainRegistry = DomainRegistry.getInstance()
) : BrowserModule {
    override val settings = domainRegistry.screenSizeService
    override val actionModeCallbackFactory: ActionModeCallbackFactory = YJActionModeCallbackFactory()
    /**
     * settings, actionModeCallbackFactory and tracker are built once when the module is
     * constructed, so every reader of the same module gets the same objects.
     */
    override val tracker = LoadTracker()
    override fun getHandler(listener: BrowserWebViewListener): Handler = BrowserWebViewListener.ListenerHandler(listener)
    /**
     * Every call builds its own DefaultBrowserModule2, so each delegate gets its own disposables
     * and its own weak context; only the registry and the browser are shared.
     */
    override fun createWebViewDelegate(view: BrowserView2, browser: WebBrowser, connectorFactory: ConnectorFactory,
        browserLoginService: BrowserLoginService): BrowserWebViewListener2 =
        BrowserWebViewListenerPresenter(view, DefaultBrowserModule2(domainRegistry, browser, connectorFactory.context), browserLoginService)
}

class DefaultBrowserModule2(
    private val domainRegistry: DomainRegistry,
    private val browser: WebBrowser,
    context: Context
) : BrowserModule2 {
    /**
     * Only a weak reference is stored, so this module by itself does not keep the screen's context
     * alive.
     */
    private val context = WeakReference(context)
    private val disposables = CompositeDisposable()
    /**
     * These services are built anew on each call, unlike the login service and preference
     * repositories, which are read from the registry.
     */
    override fun browserService() = BrowserService(domainRegistry, browser)
    override fun authService(): LoginService = domainRegistry.loginService
    override fun bookmarkService() = BrowserHistoryService(domainRegistry)
    override fun mostVisitedService() = MostVisitedService(domainRegistry)
    override fun pushService() = PushService(domainRegistry)
    override fun compositeDisposable() = disposables
    override fun preferenceRepository(): BrowserPreferenceRepository = domainRegistry.preferenceRepositories.browser()
    /**
     * Returns the same login service object as authService.
     */
    override fun cookieRepository(): LoginService = domainRegistry.loginService
    override fun followPreferences(): FollowStreamPreferenceRepository = domainRegistry.preferenceRepositories.followStream()
    override fun themePreferences(): KisekaePreferenceRepository = domainRegistry.preferenceRepositories.kisekae()
    override fun streamTabsService() = StreamTabsService()
    override fun astrologyPreferences(): LifetoolPreference = domainRegistry.preferenceRepositories.lifetool()
    override fun tabManager(): TabManager = browser.tabManager()
    override fun getContext() = context
    override fun clock() = Clock()
}
