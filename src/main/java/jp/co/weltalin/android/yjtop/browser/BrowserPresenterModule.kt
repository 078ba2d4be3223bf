package jp.co.weltalin.android.yjtop.browser

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ContextMenu
import android.view.View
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
    fun createLogoutCallback(callback: () -> Unit): () -> Unit
    fun getLoginService(): LoginService
    fun createCompositeDisposable(): CompositeDisposable
    fun getEventLogger(): ServiceLogger<BrowserScreenModule>
    fun createRect(): Rect
    fun createBrowserService(browser: WebBrowser): BrowserService
    fun createWindowListService(browser: WebBrowser): WindowListService
    fun getDeviceInfo(): ScreenSizeService
    fun createSearchUrlBuilder(): SearchUrlBuilder
    fun getDownloadHandler(): DownloadHandler
    fun createWebViewListener(
        browser: WebBrowser,
        activityConnector: BrowserActivityConnector,
        fragmentConnector: BrowserView,
        context: Context,
        browserLoginService: BrowserLoginService
    ): WebBrowser.WebViewListener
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
    fun attach()
}

private const val URL_PAYPAY = "https://blog.portal.example/info/20200217.html"

class DefaultBrowserPresenterModule(
    private val domainRegistry: DomainRegistry = DomainRegistry.getInstance()
) : BrowserPresenterModule {
    override fun createLoadTracker() = LoadTracker()
    override fun createShannonLoadTracker(shannonId: String, deliveryId: String) =
        LoadTracker(mapOf("shannon_id" to shannonId, "delivery_id" to deliveryId))
    override fun getTabStatusHolder() = TabStatusHolder()
    override fun createPageClients(context: Context, activityConnector: BrowserActivityConnector, fragmentConnector: BrowserView) =
        PageClients(fragmentConnector) { type ->
            if (type != PageType.WEATHER) null else WeatherPageClient(context, activityConnector, fragmentConnector, domainRegistry,
                BrowserService(domainRegistry, activityConnector.getBrowser()), locationRepository = domainRegistry.locationRepository)
        }
    override fun getBrowserLoginService() = BrowserLoginService(domainRegistry.loginService)
    override fun getSettingPreferenceRepository(): SettingPreferenceRepository = domainRegistry.preferenceRepositories.setting()
    override fun createLogoutCallback(callback: () -> Unit) = callback
    override fun getLoginService(): LoginService = domainRegistry.loginService
    override fun createCompositeDisposable() = CompositeDisposable()
    override fun getEventLogger() = ServiceLogger(BrowserScreenModule())
    override fun createRect() = Rect()
    override fun createBrowserService(browser: WebBrowser) = BrowserService(domainRegistry, browser)
    override fun createWindowListService(browser: WebBrowser) = WindowListService(browser)
    override fun getDeviceInfo(): ScreenSizeService = domainRegistry.screenSizeService
    override fun createSearchUrlBuilder() = SearchUrlBuilder()
    override fun getDownloadHandler() = DownloadHandler()

    /** The page's load events and links of the browser, handed to the page ([BrowserView]) and the screen. */
    override fun createWebViewListener(
        browser: WebBrowser,
        activityConnector: BrowserActivityConnector,
        fragmentConnector: BrowserView,
        context: Context,
        browserLoginService: BrowserLoginService
    ) = object : WebBrowser.WebViewListener {
        /** Set by a 5xx of a main frame: the next page start reloads its tab, once. */
        private var hasServerError = false

        override fun onPageStarted(tabId: Long, url: String?) {
            if (hasServerError) {
                hasServerError = false
                browser.tabManager().tabs().getOrNull(browser.indexOfTab(tabId))?.webView?.reload()
            }
            fragmentConnector.onPageStarted(tabId, url)
        }
        /** A page loaded in full is a visit: kept in the browser history and the most-visited list. */
        override fun onPageFinished(tabId: Long, url: String?) {
            fragmentConnector.onPageFinished(tabId, url)
            if (url == null || !URLUtil.isNetworkUrl(url)) return
            val title = browser.getTitle()
            val clock = createClock()
            BrowserHistoryService(domainRegistry).updateTitle(title, url, clock)
                .andThen(MostVisitedService(domainRegistry).upsert(title, url, DateTime(clock.now())))
                .onErrorComplete().subscribeOn(AppSchedulers.io()).subscribe()
        }
        override fun onProgressChanged(tabId: Long, progress: Int) = fragmentConnector.setProgressBar(progress)
        override fun onReceivedError(tabId: Long, errorCode: Int, failingUrl: String?) =
            fragmentConnector.onReceivedError(tabId, errorCode, failingUrl)

        private val actionModeCallbackFactory = YJActionModeCallbackFactory()

        override fun attachActionModeCallback(webView: ActionModeWebView) =
            webView.setActionModeCallbackFactory(actionModeCallbackFactory)

        override fun onReceivedHttpError(tabId: Long, statusCode: Int, url: String) {
            fragmentConnector.onReceivedHttpError(statusCode, url)
            if (statusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) hasServerError = true
        }

        /**
         * A link of the page the screen takes: one flagged for the external browser, a login link while logged
         * out, the app's own `yjtopapp://` links (else the shown page's client), a theme (`kisekae:`) and home.
         */
        override fun handleUrl(tabId: Long, url: String): Boolean {
            val uri = Uri.parse(url)
            if (uri.scheme.isNullOrEmpty()) return false
            when {
                openedOutside(url) -> {}
                browserLoginService.isLoginUrl(url) -> fragmentConnector.loginWithRedirect(url)
                uri.scheme == "yjtopapp" && uri.host == "paypay" && uri.path == "/open" -> browser.loadUrl(URL_PAYPAY)
                uri.scheme == "yjtopapp" && uri.host == "home" && uri.path == "/couponnative" ->
                    activityConnector.showStreamCategory(StreamCategory.Coupon)
                uri.scheme == "yjtopapp" -> fragmentConnector.getPageClient()?.handleScheme(uri)
                uri.scheme == "kisekae" ->
                    KisekaeThemeDownloadActivity.start(fragmentConnector.getFragment().requireActivity(), url, "browser", false)
                uri.scheme == "yjhome" -> activityConnector.finishWithBack()
                else -> return false
            }
            return true
        }

        /** A link with `YJapptoExternalBrowser=1` opens in Chrome, or tells that Chrome is needed; never here. */
        private fun openedOutside(url: String): Boolean {
            val uri = Uri.parse(url)
            if (!uri.isHierarchical || uri.getQueryParameter("YJapptoExternalBrowser") != "1") return false
            if (fragmentConnector.isChromeAvailable()) fragmentConnector.openInChrome(url) else fragmentConnector.showChromeDisabledDialog(true)
            return true
        }

        /** The menu of a long press on the shown tab's link, image, phone number, mail address or place. */
        override fun onCreateContextMenu(tabId: Long, menu: ContextMenu, webView: WebView) {
            if (!fragmentConnector.isFragmentResumed() || !isShownTab(tabId)) return
            val hit = webView.hitTestResult ?: return
            // A data: URI is cut to its first 100 characters.
            val extra = hit.extra?.let { if (it.startsWith("data:")) it.take(100) else it } ?: return
            menu.setHeaderTitle(Uri.decode(extra))
            val target = when (hit.type) {
                WebView.HitTestResult.PHONE_TYPE -> Uri.parse("tel:$extra")
                WebView.HitTestResult.EMAIL_TYPE -> Uri.parse("mailto:$extra")
                WebView.HitTestResult.GEO_TYPE -> Uri.parse("geo:0,0?q=" + URLEncoder.encode(extra, "UTF-8"))
                WebView.HitTestResult.SRC_ANCHOR_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, WebView.HitTestResult.IMAGE_TYPE -> null
                else -> return
            }
            if (target != null) {
                menu.add(R.string.browser_context_menu_open).setIntent(Intent(Intent.ACTION_VIEW, target))
            } else {
                menu.add(R.string.browser_context_menu_open).setOnMenuItemClickListener {
                    if (!openedOutside(extra)) browser.loadUrl(extra)
                    true
                }
                menu.add(R.string.browser_context_menu_open_new_tab).setOnMenuItemClickListener {
                    // 100 tabs is the limit.
                    if (browser.getTabCount() >= 100) {
                        Toast.makeText(context, R.string.window_list_add_error, Toast.LENGTH_SHORT).show()
                    } else if (!openedOutside(extra)) {
                        browser.openNewTab(extra)
                    }
                    true
                }
            }
            menu.add(R.string.browser_context_menu_copy).setOnMenuItemClickListener {
                ClipboardUtil.copy(context, extra)
                true
            }
        }

        private fun isShownTab(tabId: Long) = browser.indexOfTab(tabId) == browser.tabManager().currentIndex()

        override fun onDownloadStart(tabId: Long, url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) =
            fragmentConnector.onDownloadStart(tabId, url, userAgent, contentDisposition, mimeType, contentLength)

        /** The shown tab asks the user; another tab is refused, to be asked again later. */
        override fun onGeolocationPermissionsShowPrompt(tabId: Long, origin: String?, callback: GeolocationPermissions.Callback?) =
            if (isShownTab(tabId)) fragmentConnector.onGeolocationPermissionsShowPrompt(origin, callback) else callback?.invoke(origin, false, false) ?: Unit

        /**
         * The name and password kept for the host and realm answer at once (when the handler may use them); else the
         * shown tab asks with the login dialog, and another tab is refused.
         */
        @Suppress("DEPRECATION")
        override fun onReceivedHttpAuthRequest(tabId: Long, webView: WebView, handler: HttpAuthHandler, host: String?, realm: String?) {
            val kept = webView.getHttpAuthUsernamePassword(host, realm)?.takeIf { handler.useHttpAuthUsernamePassword() && it.size == 2 }
            val (username, password) = kept?.let { it[0] to it[1] } ?: (null to null)
            when {
                !username.isNullOrEmpty() && !password.isNullOrEmpty() -> handler.proceed(username, password)
                isShownTab(tabId) -> fragmentConnector.showHttpAuthenticationDialog(webView, handler, host, realm, username, password)
                else -> handler.cancel()
            }
        }

        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) = fragmentConnector.onShowCustomView(view, callback)

        override fun onHideCustomView() {
            fragmentConnector.onHideCustomView()
        }

        /** A JavaScript dialog shows for the shown tab of the page in front; another tab's is cancelled. */
        override fun onJsDialog(tabId: Long, cancel: () -> Unit): Boolean {
            if (fragmentConnector.isFragmentResumed() && isShownTab(tabId)) return false
            cancel()
            return true
        }

        /** The page's chooser; the chosen files go back to the page. */
        override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams): Boolean {
            fragmentConnector.setFileUploadListener { _, resultCode, data ->
                filePathCallback.onReceiveValue(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
            }
            return try {
                fragmentConnector.startFileChooser(params.createIntent())
                true
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.no_application_to_open_file, Toast.LENGTH_SHORT).show()
                false
            }
        }
    }

    override fun createWebViewDelegate(browser: WebBrowser, fragmentConnector: BrowserView, webViewContainer: ViewGroup) =
        WebViewDelegate(browser, webViewContainer)

    override fun createAppSettings(context: Context) =
        StartupState(context, domainRegistry.loginService, domainRegistry.preferenceRepositories)
    override fun createCategoryPreference() = createIndexingPreference()
    override fun createIndexingPreference() = IndexingPreference(Preference(domainRegistry.appContext, IndexingPreference.NAME))
    override fun createDisposables() = CompositeDisposable()
    override fun createLifecycleEvents(): ServiceLogger2<LifecycleEvent> = ServiceLoggerImpl(LifecycleEvent())
    override fun createSessionTracker() = UserActionLogger
    override fun createUserActionLogger() = UserActionLogBuilder(domainRegistry)
    override fun createClock() = Clock()
    override fun createBrowserFlowable(activity: Activity): Flowable<WebBrowser> =
        Flowable.fromCallable { WebBrowser(activity, activity.findViewById(R.id.browser_webview_container)) }
    override fun bindBrowser(browser: WebBrowser) = BrowserBinder {
        (browser.context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) = browser.onResume()
            override fun onPause(owner: LifecycleOwner) = browser.onPause()
        })
    }
}
