package jp.co.weltalin.android.yjtop.browser

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.GeolocationPermissions
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import analysis.AnalysisLogger
import disposable.addTo
import errors.ErrorPredicateFactory
import java.util.concurrent.TimeUnit
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.browser.BrowserService
import jp.co.weltalin.android.yjtop.application.browser.WindowListService
import jp.co.weltalin.android.yjtop.browser.page.PageClient
import jp.co.weltalin.android.yjtop.browser.page.PageType
import jp.co.weltalin.android.yjtop.browser.page.WeatherPageClient
import jp.co.weltalin.android.yjtop.browser.page.WindowListPresenter
import jp.co.weltalin.android.yjtop.common.location.ScopedStorage
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventArea
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TabletOrientation
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.servicelogger.event.LocationDialogLogs
import kotlin.math.max
import kotlin.math.min
import logger.EventLogger
import logger.ServiceHolder
import logs.BrowserLogs
import network.NetworkState
import reactive.Completables
import screen.ScreenParamsProvider
import webbrowser.WebBrowser

class BrowserFragmentPresenter(
    private val view: BrowserView,
    private val context: Context,
    private val activityConnector: ActivityConnector,
    private val fragmentConnector: FragmentConnector,
    private val module: BrowserPresenterModule = DefaultBrowserPresenterModule()
) : BrowserPresenter {

    private var loadTracker = module.createLoadTracker()
    private val tabStatusHolder = module.getTabStatusHolder()
    private val pageClients = module.createPageClients(context, activityConnector, fragmentConnector)
    private var currentTabId: Long = -1L
    private val browserLoginService = module.getBrowserLoginService()
    private val contentsState = module.getContentsStateRepository()
    private val carouselView = module.getCarouselViewRepository()
    private val settingPreferenceRepositoryLazy = lazy { module.getSettingPreferenceRepository() }
    private val browserModule = module.getBrowserModule()
    private val orientationCallback = module.createLogoutCallback { logoutIfNeeded() }
    private val loginService = module.getLoginService()
    private val disposables = module.createCompositeDisposable()
    private val eventSender = module.getEventLogger()
    private val visibleRect = module.createRect()

    override lateinit var yjCommonBrowser: WebBrowser
    private lateinit var browserService: BrowserService
    private var orientationRegistration: LogoutReceiver? = null
    private lateinit var windowListService: WindowListService
    private var fromSource: String? = null

    override var isLoadBlocked: Boolean = false
    private var isEmergency = false
    private var isReloadPending = false
    private var pendingUrl: String? = null
    private var windowActions: WindowListPresenter? = null

    private var loginStatusPending: Boolean = false

    private var webViewDelegate: WebViewDelegate? = null
    private var webViewListener: BrowserWebViewListener? = null

    private var lastVisibleHeight = 0

    private var lastViewportSize = Pair(-1, -1)

    private var orientationListener = false

    @Synchronized
    private fun updateViewportSize() {
        if (!isRealtimeUrl()) {
            return
        }

        val newViewportOffsets = viewportOffsets
        if (newViewportOffsets == lastViewportSize) {
            // 重複
            return
        }

        if (!isActiveTabLoaded()) {
            return
        }
        browserService.pushViewportChanged(newViewportOffsets.first, newViewportOffsets.second)
        lastViewportSize = newViewportOffsets
    }

    private fun isActiveTabLoaded(): Boolean {
        val tab = yjCommonBrowser.getAppTabsState().getCurrentTab() ?: return false
        return tabStatusHolder.get(tab.getId()) == TabStatusHolder.TabLoadState.DONE
    }

    override fun getPageClientForUrl(url: String?): PageClient {
        return pageClients.get(PageType.fromUrl(url))
    }

    override fun getPageClient(): PageClient = pageClients.getCurrent()

    /**
     * Returns how much of the current WebView is hidden at the top and bottom, in dp, clamped to
     * 0. Example: density 2.0, view at y=100 with height 1000, visible rect 150..1000, bottom bar
     * top 900. Bottom becomes 900, so top = 50px → 25, bottom = 1100 - 900 = 200px → 100. With no
     * current view the result is (0, 0).
     */
    val viewportOffsets: Pair<Int, Int>
        get() {
            val density = context.resources.displayMetrics.density
            val view = yjCommonBrowser.getAppTabsState().getCurrentView()
            var offsetTop = 0
            var offsetBottom = 0
            if (view != null) {
                val webViewRaw = IntArray(2)
                view.getLocationOnScreen(webViewRaw)

                val localVisibleRect = Rect()
                if (view.getGlobalVisibleRect(localVisibleRect)) {
                    val headVisibleRect = Rect()
                    if (this.view.getBottomBarRect(headVisibleRect)) {
                        // The bottom bar covers the WebView, so everything below its top edge
                        // counts as hidden.
                        localVisibleRect.bottom = min(localVisibleRect.bottom, headVisibleRect.top)
                    }

                    offsetTop = localVisibleRect.top - webViewRaw[1]
                    offsetBottom = (webViewRaw[1] + view.height) - localVisibleRect.bottom
                }

                // Guards the division; with a zero density the offsets stay in pixels.
                if (density != 0.0f) {
                    offsetTop = (offsetTop / density).toInt()
                    offsetBottom = (offsetBottom / density).toInt()
                }
            }

            return Pair(max(offsetTop, 0), max(offsetBottom, 0))
        }

    fun getWindowListPresenter(): WindowListPresenter? {
        return windowActions
    }

    override fun sendTabViewLogs() {
        Category.values().forEach {
            // Categories with an empty tabSlk send no view log.
            val tabSlk = it.tabSlk.takeIf { slk -> slk.isNotEmpty() } ?: return@forEach
            eventSender.sendView(eventSender.getLogs().getViewLinks().tab(tabSlk))
        }
    }

    override fun isNormalLaunch(): Boolean {
        return !isEmergency
    }

    override fun onTabLoadStarted(tabId: Long) {
        loadTracker.start(tabId)
        tabStatusHolder.setLoading(tabId)
        view.setLoading(true)
        if (getPageClient().showsHeaderOnLoadStart()) {
            view.showHeader()
        }
    }

    override fun updateLoadState() {
        val tab = yjCommonBrowser.getAppTabsState().getCurrentTab() ?: return
        val result = tabStatusHolder.get(tab.getId())
        view.updateLoadState(result)
    }

    override fun onTabLoadErrorAtMainFrame(tabId: Long, errorCode: Int, failingUrl: String?) {
        // The tracker is single-use: after send it is replaced so the next load starts fresh. The
        // same applies on HTTP error, load finish and pause.
        loadTracker.send(failingUrl, errorCode.toString())
        loadTracker = module.createLoadTracker()

        tabStatusHolder.setError(tabId, errorCode, NetworkState.isOffline(context))
        view.setLoading(false)
        updateLoadState()
    }

    override fun shouldShowAppPromotion(intent: Intent): Boolean {
        // Tablets never get the promotion. Otherwise either the extra or a QA question intent is
        // enough.
        return if (module.getDeviceInfo().isTablet()) false else intent.getBooleanExtra("EXTRA_IS_FROM_W2A_PROMOTION_TARGET", false) || isQaQuestionIntent(intent)
    }

    override fun onReceivedHttpError(statusCode: Int, failingUrl: String?) {
        loadTracker.send(failingUrl, statusCode.toString())
        loadTracker = module.createLoadTracker()
    }

    /**
     * Both the URL prefix and the BROWSABLE category are required; missing data or categories give
     * false.
     */
    fun isQaQuestionIntent(intent: Intent) =
        intent.dataString?.startsWith("https://detail.qa.portal.example/qa/question_detail/q1") == true &&
            intent.categories?.contains("android.intent.category.BROWSABLE") == true

    private fun trackSearchCategory() {
        val tabSlk = getTabSlkFromView(yjCommonBrowser.getAppTabsState().getCurrentView())
        val category = Category.fromUrl(yjCommonBrowser.getCurrentUrl())
        val searchService = module.getSearchService()

        // Registration happens only when the view carries a tab tag and the current URL maps to
        // WEB.
        if (tabSlk.isNotEmpty() && Category.WEB == category) {
            disposables.b(
                searchService.register(tabSlk) { }
                    .F(AppSchedulers.io())
                    .subscribe()
            )
        }
    }

    private fun getTabSlkFromView(view: View?): String {
        // Returns an empty string when the view or its tag is null.
        return view?.getTag(2131296557)?.toString() ?: ""
    }

    override fun onCategorySelected(category: Category) {
        eventSender.sendClick(eventSender.getLogs().getClickLinks().tab(category.tabSlk))

        val url = module.createSearchUrlBuilder().apply {
            setBaseUrl(category.url)
            addParameter("UTF-8")
            addParameter(browserService.getSearchParameter())
        }.buildForSerpVertical()

        // An empty URL from the builder loads nothing and tracks nothing.
        if (url.isNotEmpty()) {
            trackSearchCategory()
            yjCommonBrowser.loadUrl(url)
        }
    }

    override fun onRefresh() {
        val pageClient = getPageClient()
        if (pageClient.handlesRefresh()) {
            if (pageClient.shouldReload()) {
                yjCommonBrowser.reload()
                pageClient.onReload()
            }
        } else {
            // Pages that do not handle refresh still get the indicator hidden, one second later on
            // the main thread.
            finishRefreshDelayed()
        }
    }

    private fun finishRefreshDelayed() {
        disposables.b(
            Completables.complete()
                .m(1L, TimeUnit.SECONDS)
                .y(AppSchedulers.mainThread())
                .subscribe { view.hideRefreshIndicator() }
        )
    }

    /**
     * A detached view or null arguments leave the prompt unanswered. Otherwise location off
     * denies, the flag set after a denied request denies once and is cleared, and then either the
     * OS permission is requested or the page prompt is shown.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        if (!view.isAttached() || origin == null || callback == null) {
            return
        }

        if (!view.isLocationEnabled()) {
            view.respondGeolocation(false)
            return
        }

        // Set in onRequestPermissionsResult when none of the location permissions were granted. It
        // makes the next page request fail once without asking again.
        if (orientationListener) {
            view.respondGeolocation(false)
            orientationListener = false
            return
        }

        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestLocationPermission()
        } else {
            view.showGeolocationPrompt(origin)
        }
    }

    @SuppressLint("InlinedApi")
    private fun getLocationPermissions(): Array<String> = if (ScopedStorage.shouldRequestFineLocation(context)) {
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    } else {
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    private fun requestLocationPermission() {
        // A pending explanation dialog is shown before any system request and is then cleared, so
        // it appears only once. Its positive answer (203 in onDialogResult) calls this method
        // again.
        if (getSettingPreferenceRepository().isLocationDialogPending()) {
            ServiceHolder.log(LocationDialogLogs.dialogShown())
            view.showLocationPermissionDialog()
            getSettingPreferenceRepository().setLocationDialogPending(false)
            return
        }

        // Background location is requested only on API level Q exactly. Other levels ask for fine
        // plus coarse, or coarse alone.
        val permissions: Array<String> = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            getLocationPermissions()
        } else {
            if (ScopedStorage.shouldRequestFineLocation(context)) {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            } else {
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }

        // The result arrives in onRequestPermissionsResult under 107.
        view.requestPermissions(permissions, 107)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            10 -> { /* 無処理 */ }
            1, 3 -> reloadPage()
            2 -> resetAndReload()
            4 -> view.onEditResult(resultCode, data)
            5 -> handleLocationSelected(resultCode, data)
            6 -> handleAddressSelected(resultCode, data)
            7 -> handleLoginResult(resultCode, data)
            else -> getPageClient().onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun closeFindInPage() {
        if (!view.isAttached()) {
            return
        }

        // A null state returns without hiding anything.
        if (view.isFindInPageClosed() ?: return) {
            return
        }

        view.hideFindInPage()

        // After the state is saved the bar is hidden but the toolbar is not restored.
        if (view.isStateSaved()) {
            return
        }

        view.restoreToolbar()
    }

    /**
     * A null activity only resets the emergency flag. The handoff keys read on restore are the
     * ones written in onSaveInstanceState.
     */
    override fun onCreate(activity: Activity?, state: Bundle?) {
        if (activity == null) {
            isEmergency = false
            return
        }

        if (state != null) {
            isLaunchChrome = state.getBoolean("kickChromeIsNeed", false)
            launchUrl = state.getString("kickChromeUrl", "")
            view.restoreState(state)
        } else {
            yjCommonBrowser = activityConnector.getBrowser()
            browserService = module.createBrowserService(yjCommonBrowser)
            windowListService = module.createWindowListService(yjCommonBrowser)

            isEmergency = activity.intent.getBooleanExtra("emergency", false)
        }
    }

    override fun loadServiceUrl(serviceUrl: String) {
        yjCommonBrowser.loadUrl(serviceUrl)
    }

    /**
     * While a login reload is pending, the URL is stored and reloadPage replays it after the login
     * result. Otherwise the first interception stops loading and sets isLoadBlocked, and later
     * ones do nothing until that flag is reset.
     */
    override fun onLoginUrlIntercepted(url: String) {
        if (isReloadPending) {
            this.pendingUrl = url
            yjCommonBrowser.stopLoading()
            return
        }

        if (isLoadBlocked) {
            return
        }

        yjCommonBrowser.stopLoading()
        isLoadBlocked = true
        if (browserLoginService.isLoginUrl(url)) {
            view.resetToolbar()
            view.hideSoftInput()
        }
        view.onLoginRequired()
        pauseWebViewIfNeeded()
    }

    override fun logBackTap() {
        ServiceHolder.log(BrowserLogs.Events.backTap())
    }

    override fun openSearch(isForResult: Boolean) {
        try {
            if (isForResult) {
                view.openSearchForResult()
            } else {
                view.openSearchScreen()
            }
        } catch (e: ActivityNotFoundException) {
            AnalysisLogger.logException(e)
        }
    }

    override fun updateViewport() {
        updateViewportSize()
    }

    override fun onUrlChanged(url: String) {
        if (view.isAttached() && !view.isStateSaved()) {
            pageClients.onUrlChanged(url)
        }
    }

    override fun setFrom(from: String) {
        fromSource = from
        // Any source other than "web_tap" maps to type 3.
        if ("web_tap" == from) {
            view.setFromType(2)
        } else {
            view.setFromType(3)
        }
    }

    override fun onBrowserStarted() {
        // An empty tab list gets one default tab before resuming.
        if (yjCommonBrowser.getAppTabsState().getTabCount() < 1) {
            yjCommonBrowser.addTab("https://search.portal.example?fr=yjapp3_and_sfp")
        }

        yjCommonBrowser.onResume()

        // Reset so the duplicate check cannot suppress the push after resume.
        lastViewportSize = Pair(-1, -1)
        updateViewportSize()
    }

    /**
     * With a handler, a PDF shows a dialog to either download or open, and a failed open falls
     * back to downloading. Other types try the handler first and fall through to the download when
     * no activity matches. Without a handler the file is always downloaded.
     */
    override fun onDownloadStart(activity: Activity?, url: String, userAgent: String, contentDisposition: String, mimeType: String) {
        if (activity == null) {
            return
        }

        val downloadHandler = module.getDownloadHandler()
        val handler = downloadHandler.getDownloadIntent(activity, url, contentDisposition, mimeType)
        if (handler != null) {
            if (mimeType == WebContentsDownloader.MimeTypeExtension.PDF.mimeType) {
                view.showPdfDialog({
                    view.startDownload(
                        url,
                        userAgent,
                        contentDisposition,
                        mimeType,
                        downloadHandler
                    )
                }, { try {
                    view.startActivity(handler)
                } catch (e: ActivityNotFoundException) {
                    view.startDownload(
                        url,
                        userAgent,
                        contentDisposition,
                        mimeType,
                        downloadHandler
                    )
                } }, url)
                return
            }

            try {
                view.startActivity(handler)
                return
            } catch (afe: ActivityNotFoundException) {
                // 下に引き継ぐ
            }
        }

        view.startDownload(url, userAgent, contentDisposition, mimeType, downloadHandler)
    }

    override fun onTabLoadFinished(tabId: Long, url: String?) {
        // "ok" is sent only if this tab's load was tracked, but the tracker is replaced either
        // way.
        if (loadTracker.isTracking(tabId)) {
            loadTracker.send(url, "ok")
        }
        loadTracker = module.createLoadTracker()

        // Reset so the duplicate check cannot suppress the next push for the newly loaded page.
        lastViewportSize = Pair(-1, -1)
        updateViewportSize()
        windowListService.onTabLoaded(tabId)
        tabStatusHolder.setLoaded(tabId, url)
        updateLoadState()
        view.hideProgress()
    }

    /**
     * Decides keyboard visibility from the height hidden below the visible frame. Example: root
     * height 2000, frame top 50, visible 1200 → hidden 750, which counts as shown with a threshold
     * of 200.
     */
    override fun checkKeyboardVisibility(thresholdPx: Int) {
        if (!view.isAttached()) return
        val viewGroup = activityConnector.getRootViewGroup() ?: return
        val rootView = viewGroup.rootView ?: return
        viewGroup.getWindowVisibleDisplayFrame(visibleRect)
        val visibleHeight = visibleRect.height()

        // Repeated callbacks with an unchanged height do nothing. lastVisibleHeight starts at 0.
        if (lastVisibleHeight == visibleHeight) return
        lastVisibleHeight = visibleHeight

        // visibleRect is reused here, so the root frame overwrites the one read from viewGroup.
        // visibleHeight was already taken.
        rootView.getWindowVisibleDisplayFrame(visibleRect)
        val hiddenHeight = rootView.height - visibleRect.top - visibleHeight
        if (hiddenHeight > thresholdPx) {
            view.onKeyboardShown()
        } else {
            view.onKeyboardHidden()
        }
    }

    override fun setNavibarVisible(show: Boolean) {
        if (show) {
            view.showNavibar()
        } else {
            view.hideNavibar()
        }
    }

    override fun setFooterVisible(show: Boolean) {
        if (show) {
            view.showFooter()
        } else {
            view.hideFooter()
        }
    }

    /**
     * true leaves rotation free. Otherwise phones stay portrait and tablets follow the saved
     * orientation setting.
     */
    override fun setRotationUnlocked(locationBlocked: Boolean) {
        val orientation = if (locationBlocked) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else module.getDeviceInfo().run {
            if (isTablet()) when (getSettingPreferenceRepository().getTabletOrientation()) {
                TabletOrientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                TabletOrientation.LANDSCAPE_REVERSE -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                TabletOrientation.PORTRAIT_REVERSE -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                TabletOrientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        view.setRequestedOrientation(orientation)
    }

    override fun restoreTabs() {
        webViewDelegate?.restoreTabs()
    }

    override fun sendResultLog(newValue: Boolean) {
        EventLogger.log(if (newValue) BrowserLogs.Events.succeeded() else BrowserLogs.Events.failed())
    }

    /**
     * Returning true blocks pull-to-refresh. That happens when the page disables it, a custom view
     * is showing, or the child is not a WebViewContainer.
     */
    override fun canChildScrollUp(child: View?): Boolean {
        val shouldOverrideUrlLoading = getPageClient().isPullToRefreshEnabled()
        if (!shouldOverrideUrlLoading) {
            return true
        }

        if (browserService.isCustomViewShowing()) {
            return true
        }

        return (child as? WebViewContainer)?.canScrollUp() ?: true
    }

    override fun logWindowListTap() {
        ServiceHolder.log(BrowserLogs.Events.windowListTap())
    }

    override fun setNeedSaveOnSelected(hasSharedItems: Boolean) {
        if (hasSharedItems) {
            view.enableSaveOnSelected()
        } else {
            view.disableSaveOnSelected()
        }
    }

    override fun logMenuTap() {
        ServiceHolder.log(BrowserLogs.Events.menuTap())
    }

    override fun onDialogResult(activity: Activity?, requestCode: Int, resultCode: Int) {
        if (activity == null) {
            return
        }

        val isResultOk = Activity.RESULT_OK == resultCode
        // -2 counts as canceled. Any other non-OK code counts as a dismissal.
        val isResultCanceled = -2 == resultCode

        when (requestCode) {
            203 -> {
                if (isResultOk) {
                    ServiceHolder.log(LocationDialogLogs.positiveTapped())
                    requestLocationPermission()
                } else if (isResultCanceled) {
                    ServiceHolder.log(LocationDialogLogs.negativeTapped())
                    view.showLocationDeniedMessage()
                    view.respondGeolocation(false)
                } else {
                    ServiceHolder.log(LocationDialogLogs.dismissed())
                    view.respondGeolocation(false)
                }
            }
            // A result that is neither OK nor canceled leaves the file chooser untouched.
            201 -> {
                if (isResultOk) {
                    view.openFileChooser()
                } else if (isResultCanceled) {
                    view.cancelFileChooser()
                }
            }
            12 -> goBackOrClose()
            else -> getPageClient().onDialogResult(requestCode, resultCode)
        }
    }

    override fun getWindowListMode(): Int {
        // 0 when detached or when no window list fragment exists.
        if (!view.isAttached()) return 0
        return view.findWindowListFragment()?.getWindowListMode() ?: 0
    }

    override fun sendFromAction(fr: String, action: String) {
        EventLogger.log(BrowserLogs.Events.fromAction(fr, action))
    }

    override fun logShareTap() {
        ServiceHolder.log(BrowserLogs.Events.shareTap())
    }

    override fun logForwardTap() {
        ServiceHolder.log(BrowserLogs.Events.forwardTap())
    }

    override fun onDialogCanceled(activity: Activity?, requestCode: Int) {
        if (activity == null) {
            return
        }

        when (requestCode) {
            201 -> view.cancelFileChooser()
            203 -> view.respondGeolocation(false)
            else -> Unit
        }
    }

    override fun reload() {
        yjCommonBrowser.reload()
        getPageClient().onReload()
    }

    override fun onConfigurationChanged(newConfig: Configuration, fragment: Fragment?) {
        // Landscape always hides the navibar; portrait shows it only for SerpNavibarFragment.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setNavibarVisible(false)
        } else if (fragment is SerpNavibarFragment) {
            setNavibarVisible(true)
        }

        EventLogger.log(BrowserLogs.Events.orientationChanged(newConfig))

        // レイアウト確定後に一度だけviewportを更新する
        yjCommonBrowser.getAppTabsState().getCurrentView()?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateViewportSize()
                // The listener removes itself after the first layout pass, so the update runs once
                // per change.
                yjCommonBrowser.getAppTabsState().getCurrentView()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Only a window_list_mode of 0 closes an open window list. Intents with ACTION_MAIN or
     * launched from history stop before any URL handling.
     */
    override fun onNewIntent(intent: Intent) {
        if (!view.isAttached()) return

        val action = intent.action
        val flags = intent.flags

        if (intent.getIntExtra("window_list_mode", 0) == 0) {
            view.findWindowListFragment()?.let {
                view.closeWindowList(it)
            }
        }

        if (Intent.ACTION_MAIN == action || flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            return
        }

        val webViewDelegate = webViewDelegate ?: return

        // This must run before handleIntent, because it may rewrite the intent data to about:blank
        // and keep the real URL for the Chrome handoff in onResume.
        extractExternalBrowserUrl(intent)
        browserService.handleIntent(intent)

        webViewDelegate.attach(yjCommonBrowser.getAppTabsState())
        updateServiceTabId()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("window_list_mode", getWindowListMode())
        outState.putBoolean("kickChromeIsNeed", isLaunchChrome)
        outState.putString("kickChromeUrl", launchUrl)
    }

    override fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            107 -> {
                // Granting any one of the requested permissions retries. Denying all of them
                // answers false and sets orientationListener.
                val deniedOnce = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
                if (deniedOnce) {
                    view.retryGeolocation(false)
                } else {
                    view.respondGeolocation(false)
                    orientationListener = true
                }
            }
            105 -> {
                val result = grantResults.firstOrNull()
                // Below Tiramisu a missing or denied result shows the message. From Tiramisu on,
                // the flow continues whatever the result.
                if ((result == null || result != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    view.showPermissionDeniedMessage()
                } else {
                    view.continueAfterPermission()
                }
            }
            106 -> {
                val result = grantResults.firstOrNull()
                if (result == null || result != PackageManager.PERMISSION_GRANTED) {
                    view.showPermissionDeniedMessage()
                } else {
                    view.continueAfterPermission()
                }
            }
        }
    }

    override fun openWindowList() {
        if (!view.isAttached()) {
            return
        }

        closeFindInPage()

        // Without a current tab no list is shown.
        val selected = yjCommonBrowser.getAppTabsState().getCurrentIndex()
        if (selected < 0) {
            return
        }
        saveTabThumbnail(selected)
        view.showWindowList(selected, 2)

        // Pause exceptions are ignored here so they do not affect the list already shown.
        try {
            yjCommonBrowser.onPause()
        } catch (e: IllegalStateException) {
        } catch (e: IllegalArgumentException) {
        }
    }

    override fun onStart() {
        // These listeners are cleared again in onStop.
        yjCommonBrowser.setWebViewListener(webViewListener)
        yjCommonBrowser.setTabsListener(webViewDelegate)
        webViewDelegate?.attach(yjCommonBrowser.getAppTabsState())
        pageClients.onStart(yjCommonBrowser.getCurrentUrl())
    }

    override fun onResume() {
        // Registered on every resume and unregistered in onPause.
        orientationRegistration = LogoutReceiver.register(context.applicationContext, orientationCallback)

        // The "login" action is sent once after a login; loginStatus sets the flag only when
        // logged in.
        if (loginStatusPending) {
            fromSource?.let { sendFromAction(it, "login") }
            loginStatusPending = false
        }

        pageClients.onResume(yjCommonBrowser.getCurrentUrl())
        yjCommonBrowser.onResume()

        if (getPageClient().shouldReloadOnResume()) {
            yjCommonBrowser.reload()
            getPageClient().onReload()
        }

        contentsState.run {
            if (isLogoutPending()) {
                setLogoutPending(false)
                view.onLoggedOut()
            }
        }
        view.refreshViews()

        // The flag is cleared first so the handoff happens once per request. launchUrl is emptied
        // on both paths.
        if (isLaunchChrome) {
            isLaunchChrome = false
            if (fragmentConnector.isChromeAvailable()) {
                fragmentConnector.openInChrome(launchUrl)
                launchUrl = ""
                goBackOrClose()
            } else {
                fragmentConnector.finishFragment(false)
                launchUrl = ""
            }
        }
    }

    override fun onPause() {
        // Sending with nulls ends any load still tracked when the screen pauses.
        loadTracker.send(null, null)
        loadTracker = module.createLoadTracker()

        pageClients.onPause()

        try {
            yjCommonBrowser.onPause()
        } catch (e: IllegalStateException) {
            AnalysisLogger.logException(e)
        } catch (e: IllegalArgumentException) {
            AnalysisLogger.logException(e)
        }
        view.dismissPopups()

        LogoutReceiver.unregister(context.applicationContext, orientationRegistration)
        module.getCookieSyncer(context).sync()
        disposables.d()
    }

    override fun onStop() {
        yjCommonBrowser.setWebViewListener(null)
        yjCommonBrowser.setTabsListener(null)
        yjCommonBrowser.setChromeListener(null)
        pageClients.onStop()
        view.hideProgress()
    }

    override fun onDestroy() {
        webViewDelegate?.destroy()
    }

    /**
     * The tracker is always reset. The special tracker is used only on a fresh creation that has
     * both the EXTRA_SHANNON_ID extra and intent data.
     */
    private fun setupShannonSession(state: Bundle?, intent: Intent) {
        loadTracker = module.createLoadTracker()
        if (state != null) return

        val savedShannonId = intent.getStringExtra("EXTRA_SHANNON_ID")
        val savedDeliveryId = intent.dataString

        if (savedShannonId != null && savedDeliveryId != null) {
            loadTracker = module.createShannonLoadTracker(savedShannonId, savedDeliveryId)
        }
    }

    private fun setupWebViews(webViewContainer: ViewGroup, intent: Intent) {
        // Listener
        webViewListener = module.createWebViewListener(
            yjCommonBrowser,
            activityConnector,
            fragmentConnector,
            context,
            browserLoginService,
            browserModule
        )

        // Delegate
        webViewDelegate = module.createWebViewDelegate(
            yjCommonBrowser,
            fragmentConnector,
            webViewContainer
        )

        browserService.initialize()
        // Same order as in onNewIntent: the external-browser URL is taken out of the intent before
        // the browser service reads it.
        extractExternalBrowserUrl(intent)
        browserService.handleIntent(intent)
        updateServiceTabId()
    }

    private fun applyWindowListMode(intent: Intent) {
        // A non-zero mode opens the window list at index 0.
        intent.getIntExtra("window_list_mode", 0).let {
            if (it != 0) {
                view.showWindowList(0, it)
            }
        }
    }

    override fun startLogin(activity: Activity?) {
        if (activity != null) {
            // Marks the reload as pending so login URLs intercepted meanwhile are kept in
            // pendingUrl.
            isReloadPending = true
            fromSource = "browser"
            view.startLogin(activity)
        }
    }

    override fun requestPermissions(permissions: Array<String>, requestCode: Int) {
        // Only 101 and 100 are mapped, to 105 and 106; other codes are dropped.
        when (requestCode) {
            101 -> view.requestPermissions(permissions, 105)
            100 -> view.requestPermissions(permissions, 106)
        }
    }

    override fun setWindowListPresenter(g: WindowListPresenter?) {
        windowActions = g
    }

    private fun getSettingPreferenceRepository(): SettingPreferenceRepository {
        return settingPreferenceRepositoryLazy.value
    }

    override fun isTabLoadFailed(tabId: Long): Boolean {
        return tabStatusHolder.hasError(tabId)
    }

    override fun onTabLoadInterrupted(tabId: Long) {
        tabStatusHolder.setError(tabId, -7, true)
        view.setLoading(false)
    }

    override fun onStreamCategorySelected(streamCategory: StreamCategory?) {
        pauseWebViewIfNeeded()
        getPageClient().onLeavePage()
        activityConnector.openStreamCategory(streamCategory)
    }

    override fun setOverlayVisible(needSaveOnSelected: Boolean) {
        val decorView = activityConnector.getRootViewGroup() ?: return
        if (needSaveOnSelected) {
            view.showOverlay(decorView)
        } else {
            view.hideOverlay(decorView)
        }
    }

    override fun onAppBarOffsetChanged(height: Int, verticalOffset: Int) {
        // True only when the bar is fully expanded (offset 0) or fully collapsed (offset =
        // -height). Example: height 150 triggers at 0 and -150, not at -75.
        if (listOf(0, height).contains(verticalOffset + height)) {
            updateViewportSize()
        }
    }

    override fun onProgressChanged(newProgress: Int) {
        // Values below 100 show progress; 100 or more hides it.
        if (newProgress < 100) {
            view.showProgress(newProgress)
        } else {
            view.hideProgress()
        }
    }

    override fun showFindInPage(findInPageFragment: BrowserFindInPageFragment?) {
        if (findInPageFragment != null && yjCommonBrowser.getAppTabsState().getCurrentView() != null) {
            showFindInPageBar()
            findInPageFragment.setBrowser(yjCommonBrowser)
        }
    }

    fun showFindInPageBar() {
        if (!view.isAttached()) {
            return
        }
        if (view.isStateSaved()) {
            return
        }
        view.showFindInPage()
    }

    override fun sendScreenParams() {
        val context = context
        if (context is ScreenParamsProvider) {
            eventSender.setScreenParams(context.getScreenParams())
        }
    }

    /**
     * Without a window list presenter the result is dropped. onLoginResultHandled runs for every
     * result; availability 1-3 is read only for OK with data.
     */
    private fun handleLoginResult(resultCode: Int, data: Intent?) {
        val windowAction = getWindowListPresenter() ?: return
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (data.getIntExtra("extra_availability", 0)) {
                1 -> { windowAction.onLoginAvailable() }
                2 -> { windowAction.onLoginMaintenance() }
                3 -> { windowAction.onLoginAvailabilityUnknown() }
            }
            windowAction.onLoginResultHandled()
        } else {
            windowAction.onLoginResultHandled()
        }
    }

    private fun handleLocationSelected(resultCode: Int, data: Intent?) {
        // Non-OK results and non-Location extras are ignored. A null area saves nothing, and save
        // errors are ignored.
        if (resultCode != Activity.RESULT_OK) return
        (data?.getSerializableExtra("MAIN_LOCATION") as? Locations.Location)
            ?.let { location ->
                val area = BrowserEventArea.create(
                    location.jis,
                    location.areaName,
                    location.areaName
                )

                area?.let {
                    val disposable = browserService.saveEventArea(getPageClient().getFinishOpenSettingAreaKey(), it)
                        .z(ErrorPredicateFactory.ignoreErrors())
                        .subscribe()
                    disposable.addTo(disposables)
                }
            }
    }

    private fun handleAddressSelected(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.getSerializableExtra("SELECTED_ADDRESS")?.let {
                val pageClient = pageClients.get(PageType.WEATHER)
                // Updates only when the extra is an Address and the weather client is a
                // WeatherPageClient.
                if (it is Address && pageClient is WeatherPageClient) {
                    pageClient.updateAddress(it.governmentCode, it.autonomyName, it.addressLine)
                }
            }
        }
    }

    /**
     * A valid login does nothing. Otherwise the pending flag is cleared and logout is shown right
     * away.
     */
    fun logoutIfNeeded() {
        if (module.getLoginStateChecker().isLoginValid()) {
            return
        }
        contentsState.setLogoutPending(false)
        view.onLoggedOut()
    }

    fun isRealtimeUrl(): Boolean {
        val url = yjCommonBrowser.getCurrentUrl() ?: return false
        return url.startsWith(Category.REALTIME.url)
    }

    private fun pauseWebViewIfNeeded() {
        if (getPageClient().shouldSuspendWebViews()) {
            yjCommonBrowser.suspendWebViews()
        }
    }

    override fun close() {
        if (handleBackPressed()) {
            return
        }

        // true only when the current tab still has the id stored by updateServiceTabId.
        val isOnCurrentTab = yjCommonBrowser.getAppTabsState().getCurrentTab()?.getId() == currentTabId
        if (getPageClient() is WeatherPageClient) {
            closeWindowListTab(isOnCurrentTab)
        } else {
            closeTabWithoutWindowList(isOnCurrentTab)
        }
    }

    override fun goBack() {
        if (handleBackPressed()) {
            return
        }
        if (getPageClient() is WeatherPageClient) {
            closeWindowListTab()
        } else {
            closeTabWithoutWindowList(false)
        }
    }

    override fun onCreateView(
        state: Bundle?,
        intent: Intent,
        webViewContainer: ViewGroup
    ) {
        setupShannonSession(state, intent)
        setupWebViews(webViewContainer, intent)
        view.setupViews()
        applyWindowListMode(intent)
        view.onViewsReady()
    }

    fun goBackOrClose() {
        if (handleBackPressed()) {
            return
        }
        closeWindowListTab()
    }

    // 戻る操作をここで処理した場合はtrueを返す
    private fun handleBackPressed(): Boolean {
        if (!view.isAttached() || view.isStateSaved()) {
            return true
        }
        if (!getPageClient().isBackEnabled()) {
            return true
        }
        if (getWindowListMode() == 1) {
            activityConnector.close()
            return true
        }
        val fragment = view.findWindowListFragment()
        if (fragment != null) {
            view.closeWindowList(fragment)
            return true
        }
        if (view.isFindInPageClosed() == false) {
            closeFindInPage()
            return true
        }
        if (view.dismissPopups()) {
            return true
        }
        yjCommonBrowser.stopLoading()
        if (yjCommonBrowser.goBack()) {
            return true
        }
        // -1 means there is no tab to return to. Otherwise this switches to that tab and restores
        // the list at the index that was current before the switch.
        if (browserService.getReturnTabIndex() != -1) {
            val windowIndex = browserService.getReturnTabIndex()
            val tabIndex = yjCommonBrowser.getAppTabsState().getCurrentIndex()
            yjCommonBrowser.switchTab(windowIndex)
            windowListService.restore(tabIndex) {
                view.onWindowRestored()
            }
            return true
        }
        val backUrlHolder = module.getBackUrlHolder()
        // The comparison is exact and case-sensitive. The holder is cleared only after a match.
        if (yjCommonBrowser.getCurrentUrl().equals(backUrlHolder.getReturnUrl(), ignoreCase = false)) {
            closeWindowListTab()
            backUrlHolder.clear()
            return true
        }
        return false
    }

    // 外部ブラウザで開く指定があればURLを退避し、読み込み先をabout:blankに差し替える
    private fun extractExternalBrowserUrl(intent: Intent) {
        val uri = intent.data ?: return

        if (uri.isHierarchical) {
            val param = uri.getQueryParameter("YJapptoExternalBrowser")
            when (param) {
                "1" -> {
                    isLaunchChrome = true
                    launchUrl = uri.toString()
                    intent.data = Uri.parse("about:blank")
                }
            }
        }
    }

    private fun openHomePage() {
        if (loginService.isLoggedIn()) {
            yjCommonBrowser.loadUrl(browserLoginService.getReturnUrl())
        } else {
            goBack()
        }
        // The return URL is reset whichever branch ran.
        browserLoginService.setReturnUrl("http://www.portal.example/")
    }

    private fun closeTabWithoutWindowList(isOnCurrentTab: Boolean) {
        yjCommonBrowser.setTabsListener(null)
        yjCommonBrowser.setWebViewListener(null)
        activityConnector.finishBrowser(isOnCurrentTab)
    }

    /**
     * Unlike closeTabWithoutWindowList, this also suspends the web views and clears the window
     * list selection.
     */
    private fun closeWindowListTab(isOnCurrentTab: Boolean = false) {
        yjCommonBrowser.setTabsListener(null)
        yjCommonBrowser.setWebViewListener(null)
        yjCommonBrowser.suspendWebViews()
        windowListService.clearSelection()
        activityConnector.finishBrowser(isOnCurrentTab)
    }

    private fun reloadPage() {
        resetNavigationState()
        loginStatus()
        pendingUrl?.let { onLoginUrlIntercepted(it) }
    }

    private fun resetAndReload() {
        resetNavigationState()
        loginStatus()
        openHomePage()
    }

    private fun resetNavigationState() {
        browserLoginService.clear()
        isReloadPending = false
    }

    private fun updateServiceTabId() {
        currentTabId = browserService.getCurrentTabId()
    }

    /**
     * The thumbnail is stored under the current tab's id, using the bitmap at the selected index.
     * A disabled thumbnail deletes any stored one.
     */
    private fun saveTabThumbnail(selectedTabIndex: Int) {
        val appTabs = yjCommonBrowser.getAppTabsState()
        val appTab = appTabs.getCurrentTab() ?: return

        val serialized = module.getThumbnailStore(context.applicationContext)
        if (view.isThumbnailDisabled(appTab.getId())) {
            serialized.delete(appTab.getId())
        } else {
            appTabs.getThumbnail(selectedTabIndex)?.let { bitmap ->
                serialized.save(appTab.getId(), bitmap)
            }
        }
    }

    private fun loginStatus() {
        // The carousel update flag is cleared on every login result.
        carouselView.setUpdateRequired(false)
        if (loginService.isLoggedIn()) {
            loginStatusPending = true
        }
        refreshLoginState()
    }

    /**
     * The page client gets the login state after the fetch, on the main thread.
     */
    private fun refreshLoginState() {
        disposables.b(
            loginService.fetchLoginState()
                .F(AppSchedulers.io())
                .y(AppSchedulers.mainThread())
                .subscribe { getPageClient().onLoginStateChanged(loginService.isLoggedIn()) }
        )
    }

    companion object

    // 外部ブラウザの保存
    private var isLaunchChrome: Boolean = false
    private var launchUrl: String = ""
}
