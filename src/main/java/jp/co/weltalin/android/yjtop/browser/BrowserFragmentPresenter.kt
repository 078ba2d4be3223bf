/*
 * Drives the in-app browser screen: it takes lifecycle calls, WebView callbacks, toolbar taps and
 * activity, dialog and permission results from the fragment, and turns them into calls on the
 * WebBrowser, the page client picked by URL type, the browser and window list services, and the
 * view. Setup must run in order: onCreate assigns the browser and both services, onCreateView
 * builds the load tracker, WebView listener and delegate, onStart attaches them, and onResume
 * registers the logout receiver; onPause and onStop undo these steps. Per-tab load state lives in
 * the tab status holder, while the load tracker is replaced after each report. Login, location
 * permission and the external-browser handoff are multi-step flows that keep flags across calls.
 */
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
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.GeolocationPermissions
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import io.reactivex.Completable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import jp.co.weltalin.android.commonbrowser.Tab
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.event.BrowserLogs
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.browser.BrowserService
import jp.co.weltalin.android.yjtop.application.browser.WindowListService
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient
import jp.co.weltalin.android.yjtop.browser.page.PageType
import jp.co.weltalin.android.yjtop.browser.page.WindowListPresenter
import jp.co.weltalin.android.yjtop.common.SoftInputHelper
import jp.co.weltalin.android.yjtop.common.location.ScopedStorage
import jp.co.weltalin.android.yjtop.domain.model.Address
import jp.co.weltalin.android.yjtop.domain.model.BrowserEventArea
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.model.TabletOrientation
import jp.co.weltalin.android.yjtop.domain.repository.preference2.SettingPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.servicelogger.event.LocationDialogLogs
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.search.SearchActivity
import kotlin.math.max
import kotlin.math.min

class BrowserFragmentPresenter(
    private val view: BrowserView,
    private val context: Context,
    private val activityConnector: BrowserActivityConnector,
    private val fragmentConnector: BrowserView,
    private val module: BrowserPresenterModule = DefaultBrowserPresenterModule()
) : BrowserPresenter {

    /**
     * Replaced with a fresh tracker right after every send, so each tracker reports at most one
     * load outcome; setupShannonSession may swap in a Shannon tracker.
     */
    private var loadTracker = module.createLoadTracker()
    private val tabStatusHolder = module.getTabStatusHolder()
    private val pageClients = module.createPageClients(context, activityConnector, fragmentConnector)
    /**
     * Tab id recorded by updateServiceTabId after an intent is handled; close compares it with the
     * current tab to tell finishBrowser whether the user is still on that tab. Stays -1 until the
     * first update.
     */
    private var currentTabId: Long = -1L
    private val browserLoginService = module.getBrowserLoginService()
    /**
     * Defers fetching the repository until the location dialog or tablet orientation code first
     * needs it.
     */
    private val settingPreferenceRepositoryLazy = lazy { module.getSettingPreferenceRepository() }
    private val browserModule = module.getBrowserModule()
    /**
     * Passed to LogoutReceiver.register in onResume; when fired it runs logoutIfNeeded, which
     * reloads the page once the login is no longer valid.
     */
    private val orientationCallback = module.createLogoutCallback { logoutIfNeeded() }
    private val loginService = module.getLoginService()
    private val disposables = module.createCompositeDisposable()
    private val eventSender = module.getEventLogger()
    /**
     * Reused buffer for getWindowVisibleDisplayFrame in checkKeyboardVisibility, filled twice per
     * call.
     */
    private val visibleRect = module.createRect()

    override lateinit var yjCommonBrowser: WebBrowser
    private lateinit var browserService: BrowserService
    /**
     * Registration handle from onResume, handed back to LogoutReceiver.unregister in onPause.
     */
    private var orientationRegistration: LogoutReceiver? = null
    private lateinit var windowListService: WindowListService
    private var fromSource: String? = null

    /**
     * Set by onLoginUrlIntercepted once a login screen has been started, so later intercepted
     * login URLs are ignored instead of launching login again.
     */
    override var isLoadBlocked: Boolean = false
    private var isEmergency = false
    /**
     * Set by startLogin and cleared by resetNavigationState; while set, intercepted login URLs are
     * stored in pendingUrl and replayed by reloadPage.
     */
    private var isReloadPending = false
    private var pendingUrl: String? = null
    private var windowActions: WindowListPresenter? = null

    /**
     * Set by loginStatus when the user is logged in after a login result; onResume consumes it to
     * log a "login" action for fromSource.
     */
    private var loginStatusPending: Boolean = false

    private var webViewDelegate: WebViewDelegate? = null
    private var webViewListener: BrowserWebViewListener? = null

    /**
     * Last visible height seen by checkKeyboardVisibility; an unchanged height skips the toolbar
     * update.
     */
    private var lastVisibleHeight = 0

    /**
     * Last offsets sent to the page; (-1, -1) can never match the clamped, non-negative result of
     * viewportOffsets, so resetting to it forces the next update to send.
     */
    private var lastViewportSize = Pair(-1, -1)

    /**
     * Set when the location runtime permission is refused; the next geolocation prompt is then
     * denied at once and the flag is cleared.
     */
    private var orientationListener = false

    /**
     * Sends the WebView's hidden top and bottom margins to the page, only on realtime search
     * pages, only when they changed, and only once the current tab has finished loading.
     * lastViewportSize is written after the send, so a call skipped because the tab was still
     * loading sends on a later call.
     */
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
        browserService.notifyVisibilityAreaChanged(newViewportOffsets.first, newViewportOffsets.second)
        lastViewportSize = newViewportOffsets
    }

    /**
     * False when there is no current tab or its recorded state is anything but DONE.
     */
    private fun isActiveTabLoaded(): Boolean {
        val tab = yjCommonBrowser.tabManager().getCurrentTab() ?: return false
        return tabStatusHolder.getState(tab.getId()) == TabStatusHolder.TabLoadState.DONE
    }

    override fun getPageClientForUrl(url: String?): BrowserPageClient {
        return pageClients.get(PageType.getType(url))
    }

    /**
     * Returns the page client the collection currently marks as current, which onUrlChanged keeps
     * in step with the shown URL.
     */
    override fun getPageClient(): BrowserPageClient = pageClients.getCurrent()

    /**
     * Computes how many dp of the current WebView are hidden above and below the visible area,
     * with the bottom also cut at the top of the view's anchor. Example at density 2.0: WebView
     * top at 200 px, height 1000; visible rect 300..1100, anchor top 1000 so bottom becomes 1000;
     * top = 300 - 200 = 100 px = 50 dp, bottom = 1200 - 1000 = 200 px = 100 dp.
     */
    val viewportOffsets: Pair<Int, Int>
        get() {
            val density = context.resources.displayMetrics.density
            val view = yjCommonBrowser.tabManager().getCurrentView()
            var offsetTop = 0
            var offsetBottom = 0
            if (view != null) {
                val webViewRaw = IntArray(2)
                view.getLocationOnScreen(webViewRaw)

                val localVisibleRect = Rect()
                // When no part of the WebView is visible both offsets stay 0.
                if (view.getGlobalVisibleRect(localVisibleRect)) {
                    val headVisibleRect = Rect()
                    if (this.view.getAnchorVisibleRect(headVisibleRect)) {
                        localVisibleRect.bottom = min(localVisibleRect.bottom, headVisibleRect.top)
                    }

                    offsetTop = localVisibleRect.top - webViewRaw[1]
                    offsetBottom = (webViewRaw[1] + view.height) - localVisibleRect.bottom
                }

                // The density check keeps the division from producing infinity; with density 0 the
                // raw pixel values are kept.
                if (density != 0.0f) {
                    offsetTop = (offsetTop / density).toInt()
                    offsetBottom = (offsetBottom / density).toInt()
                }
            }

            // Negative values, such as when the visible rect extends past the WebView, are clamped
            // to 0.
            return Pair(max(offsetTop, 0), max(offsetBottom, 0))
        }

    fun getWindowListPresenter(): WindowListPresenter? {
        return windowActions
    }

    /**
     * Logs one view event per search category; categories with an empty tab id are skipped.
     */
    override fun sendTabViewLogs() {
        Category.values().forEach {
            val tabSlk = it.tabSlk.takeIf { slk -> slk.isNotEmpty() } ?: return@forEach
            eventSender.logView(eventSender.getModule().getViewLinks().tab(tabSlk))
        }
    }

    override fun isNormalLaunch(): Boolean {
        return !isEmergency
    }

    /**
     * Starts the tracker timing for this tab, marks it loading and shows progress; the navigation
     * bar is shown only when the page client asks for it on load start.
     */
    override fun onTabLoadStarted(tabId: Long) {
        loadTracker.start(tabId)
        tabStatusHolder.markLoading(tabId)
        view.showProgressBar()
        if (getPageClient().showsHeaderOnLoadStart()) {
            view.showNavibar()
        }
    }

    /**
     * Pushes the current tab's stored load state to the error view; nothing happens without a
     * current tab.
     */
    override fun updateLoadState() {
        val tab = yjCommonBrowser.tabManager().getCurrentTab() ?: return
        val result = tabStatusHolder.getState(tab.getId())
        view.updateErrorView(result)
    }

    /**
     * Reports the error code through the tracker, then records the error together with whether the
     * device is online so the error view can reflect both.
     */
    override fun onTabLoadErrorAtMainFrame(tabId: Long, errorCode: Int, failingUrl: String?) {
        loadTracker.send(failingUrl, errorCode.toString())
        loadTracker = module.createLoadTracker()

        tabStatusHolder.markLoadError(tabId, errorCode, ClientInfoProvider.isConnected(context))
        view.hideProgressBar()
        updateLoadState()
    }

    /**
     * Tablets never show the promotion; phones show it for the promotion extra or for a browsable
     * question-detail link.
     */
    override fun shouldShowAppPromotion(intent: Intent): Boolean {
        return if (module.getDeviceInfo().isTablet()) false else intent.getBooleanExtra("EXTRA_IS_FROM_W2A_PROMOTION_TARGET", false) || isQaQuestionIntent(intent)
    }

    override fun onReceivedHttpError(statusCode: Int, failingUrl: String?) {
        loadTracker.send(failingUrl, statusCode.toString())
        loadTracker = module.createLoadTracker()
    }

    /**
     * Both the data string prefix and the BROWSABLE category are required; an intent without data
     * or categories gives false.
     */
    fun isQaQuestionIntent(intent: Intent) =
        intent.dataString?.startsWith("https://detail.qa.portal.example/qa/question_detail/q1") == true &&
            intent.categories?.contains("android.intent.category.BROWSABLE") == true

    /**
     * Builds a search URL for the chosen category, carrying over the current page's "p" query
     * value so the same search term runs in the new category. An empty built URL leaves the page
     * unchanged.
     */
    override fun onCategorySelected(category: Category) {
        eventSender.logClick(eventSender.getModule().getClickLinks().tab(category.tabSlk))

        val url = module.createSearchUrlBuilder()
            .baseUrl(category.url)
            .encoding("UTF-8")
            .param(browserService.getSearchParameter())
            .query(yjCommonBrowser.getCurrentUrl()?.let { Uri.parse(it).getQueryParameter("p") })
            .build()

        if (url.isNotEmpty()) {
            yjCommonBrowser.loadUrl(url)
        }
    }

    /**
     * When the page client takes refresh itself the page is reloaded only if it agrees; otherwise
     * the pull-to-refresh spinner is simply stopped after a short delay.
     */
    override fun onRefresh() {
        val pageClient = getPageClient()
        if (pageClient.handlesRefresh()) {
            if (pageClient.shouldReload()) {
                yjCommonBrowser.reload()
                pageClient.onReload()
            }
        } else {
            finishRefreshDelayed()
        }
    }

    /**
     * The delayed stop is held in disposables, so an onPause within that second clears it and the
     * spinner is not stopped by this call.
     */
    private fun finishRefreshDelayed() {
        disposables.add(
            Completable.complete()
                .delay(1L, TimeUnit.SECONDS)
                .observeOn(AppSchedulers.mainThread())
                .subscribe { view.stopRefreshing() }
        )
    }

    /**
     * Decides how to answer a page's geolocation request: skip if the fragment is gone or
     * arguments are missing, deny when location services are off or a permission refusal was just
     * recorded, ask for the runtime permission when coarse location is not granted, and otherwise
     * show the per-origin dialog.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        if (!view.isFragmentAdded() || origin == null || callback == null) {
            return
        }

        if (!LocationManagerCompat.isLocationEnabled(context.getSystemService(LocationManager::class.java))) {
            view.onGeolocationDenied(false)
            return
        }

        // Consumes the flag set in onRequestPermissionsResult, so only the first prompt after a
        // refusal is auto-denied.
        if (orientationListener) {
            view.onGeolocationDenied(false)
            orientationListener = false
            return
        }

        if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestLocationPermission()
        } else {
            view.showGeolocationPermissionsDialog(origin)
        }
    }

    @SuppressLint("InlinedApi")
    private fun getLocationPermissions(): Array<String> = if (ScopedStorage.shouldRequestFineLocation(context)) {
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    } else {
        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    /**
     * On the first call while the preference flag is set, shows the intro dialog (answered through
     * onDialogResult code 203) and clears the flag; later calls request the runtime permissions
     * with code 107, handled in onRequestPermissionsResult.
     */
    private fun requestLocationPermission() {
        if (getSettingPreferenceRepository().isLocationDialogPending()) {
            ServiceLogger2.log(LocationDialogLogs.dialogShown())
            view.showPermissionIntroDialog()
            getSettingPreferenceRepository().setLocationDialogPending(false)
            return
        }

        // Only Q adds background location; other versions request fine and coarse, or coarse
        // alone, depending on ScopedStorage.
        val permissions: Array<String> = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            getLocationPermissions()
        } else {
            if (ScopedStorage.shouldRequestFineLocation(context)) {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            } else {
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }

        view.requestRuntimePermissions(permissions, 107)
    }

    /**
     * Routes activity results by request code; code 1 comes from startLoginForResult in
     * onLoginUrlIntercepted. Unlisted codes go to the current page client.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            10 -> { /* 無処理 */ }
            1, 3 -> reloadPage()
            2 -> resetAndReload()
            4 -> view.onFileChooserResult(resultCode, data)
            5 -> handleLocationSelected(resultCode, data)
            6 -> handleAddressSelected(resultCode, data)
            7 -> handleLoginResult(resultCode, data)
            else -> getPageClient().onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Hides the find-in-page bar when the fragment is added and the bar is showing; a null
     * visibility answer means there is nothing to close. The toolbar is shown again only when
     * child fragment state has not been saved.
     */
    override fun closeFindInPage() {
        if (!view.isFragmentAdded()) {
            return
        }

        if (view.isFindInPageHidden() ?: return) {
            return
        }

        view.hideFindInPage()

        if (view.isChildStateSaved()) {
            return
        }

        view.showToolbar()
    }

    /**
     * A null activity only clears the emergency flag. On a fresh start the browser and both
     * services are created here and must exist before onCreateView; on restore only the
     * external-browser flags and window list state are read back from the bundle written by
     * onSaveInstanceState.
     */
    override fun onCreate(activity: Activity?, state: Bundle?) {
        if (activity == null) {
            isEmergency = false
            return
        }

        if (state != null) {
            isLaunchChrome = state.getBoolean("kickChromeIsNeed", false)
            launchUrl = state.getString("kickChromeUrl", "")
            view.onRestoreWindowListState(state)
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
     * While a login started by startLogin is pending, the URL is kept for reloadPage to replay.
     * Otherwise the load is stopped, further intercepts are blocked, and the login screen is
     * opened for result code 1; the toolbar is shown and the keyboard hidden only for real login
     * URLs.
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
            view.showToolbar()
            view.getFragment().view?.let { SoftInputHelper().hide(it) }
        }
        view.startLoginForResult(1)
        pauseWebViewIfNeeded()
    }

    override fun logBackTap() {
        ServiceLogger2.log(BrowserLogs.Events.backTap())
    }

    override fun openSearch(isForResult: Boolean) {
        try {
            if (isForResult) {
                view.startSearch("browser")
            } else {
                view.startSearch("browser")
            }
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
        }
    }

    override fun updateViewport() {
        updateViewportSize()
    }

    /**
     * Skipped once the fragment is detached or its state is saved, so page clients are not
     * switched during teardown.
     */
    override fun onUrlChanged(url: String) {
        if (view.isFragmentAdded() && !view.isChildStateSaved()) {
            pageClients.onUrlChanged(url)
        }
    }

    override fun setFrom(from: String) {
        fromSource = from
    }

    /**
     * Opens a default search tab when none exists, resumes the WebViews, and forces a fresh
     * viewport send by resetting lastViewportSize.
     */
    override fun onBrowserStarted() {
        if (yjCommonBrowser.tabManager().getTabCount() < 1) {
            yjCommonBrowser.addTab("https://search.portal.example?fr=yjapp3_and_sfp")
        }

        yjCommonBrowser.onResume()

        lastViewportSize = Pair(-1, -1)
        updateViewportSize()
    }

    /**
     * Looks for an app intent that can handle the file. PDFs get a dialog offering an in-app
     * download or opening in that app, falling back to the download when no activity is found.
     * Other types open the app directly and fall through to the download on failure; with no
     * intent the file is downloaded.
     */
    override fun onDownloadStart(activity: Activity?, url: String, userAgent: String, contentDisposition: String, mimeType: String) {
        if (activity == null) {
            return
        }

        val downloadHandler = module.getDownloadHandler()
        val handler = downloadHandler.getDownloadIntent(activity, url, contentDisposition, mimeType)
        if (handler != null) {
            if (mimeType == WebContentsDownloader.MimeTypeExtension.PDF.mimeType) {
                view.showDownloadDialog({
                    view.onDownloadRequested(
                        url,
                        userAgent,
                        contentDisposition,
                        mimeType,
                        downloadHandler
                    )
                }, { try {
                    view.getFragment().startActivity(handler)
                } catch (e: ActivityNotFoundException) {
                    view.onDownloadRequested(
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
                view.getFragment().startActivity(handler)
                return
            } catch (afe: ActivityNotFoundException) {
                // 下に引き継ぐ
            }
        }

        view.onDownloadRequested(url, userAgent, contentDisposition, mimeType, downloadHandler)
    }

    /**
     * Sends "ok" only if the tracker was timing this tab, then always replaces the tracker. The
     * viewport is resent, the window list's last-updated date and the tab's DONE state are
     * recorded, and the page client is told the page loaded.
     */
    override fun onTabLoadFinished(tabId: Long, url: String?) {
        if (loadTracker.isTracking(tabId)) {
            loadTracker.send(url, "ok")
        }
        loadTracker = module.createLoadTracker()

        lastViewportSize = Pair(-1, -1)
        updateViewportSize()
        windowListService.updateLastUpdatedDate(tabId)
        tabStatusHolder.markLoadDone(tabId, url)
        url?.let { getPageClient().onPageLoaded(it) }
        updateLoadState()
        view.hideProgressBar()
        // A sports page offers the sports notifications to a user who has none of them (push/SportsOptinActivity's rule).
        val push = DomainRegistry.getInstance().preferenceRepositories.pushOptin()
        // The host must equal one entry of SPORTS_HOSTS exactly; subdomains not listed do not
        // match.
        if (url != null && Uri.parse(url).host in SPORTS_HOSTS && !push.isBaseballOptin() && !push.isSoccerOptin()) {
            view.showSportsOptinDialog(url)
        }
    }

    /**
     * Hides the toolbar when the part of the window hidden below the visible frame exceeds
     * thresholdPx, as when the soft keyboard is up. Example: root height 2000, frame top 50,
     * visible height 1200 gives 750 hidden; with a threshold of 300 the toolbar is hidden.
     */
    override fun checkKeyboardVisibility(thresholdPx: Int) {
        if (!view.isFragmentAdded()) return
        val viewGroup = activityConnector.getRootViewGroup() ?: return
        val rootView = viewGroup.rootView ?: return
        viewGroup.getWindowVisibleDisplayFrame(visibleRect)
        val visibleHeight = visibleRect.height()

        if (lastVisibleHeight == visibleHeight) return
        lastVisibleHeight = visibleHeight

        // visibleRect is refilled from the root view here, so only its top is used below; the
        // height comes from the earlier call.
        rootView.getWindowVisibleDisplayFrame(visibleRect)
        val hiddenHeight = rootView.height - visibleRect.top - visibleHeight
        if (hiddenHeight > thresholdPx) {
            view.hideToolbar()
        } else {
            view.showToolbar()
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
            view.showToolbar()
        } else {
            view.hideToolbar()
        }
    }

    /**
     * When blocked the activity follows the sensor; otherwise tablets use the stored orientation
     * setting and phones are fixed to portrait.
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
        ServiceLogger2.log(if (newValue) BrowserLogs.Events.succeeded() else BrowserLogs.Events.failed())
    }

    /**
     * Returning true blocks pull-to-refresh. That happens when the page disables it, or the shown
     * page can still scroll up.
     */
    override fun canChildScrollUp(child: View?): Boolean {
        val shouldOverrideUrlLoading = getPageClient().isPullToRefreshEnabled()
        if (!shouldOverrideUrlLoading) {
            return true
        }

        return browserService.canScrollUp()
    }

    override fun logWindowListTap() {
        ServiceLogger2.log(BrowserLogs.Events.windowListTap())
    }

    override fun setNeedSaveOnSelected(hasSharedItems: Boolean) {
    }

    override fun logMenuTap() {
        ServiceLogger2.log(BrowserLogs.Events.menuTap())
    }

    /**
     * Code 203 is the location intro dialog: OK goes on to the runtime request, -2 counts as the
     * negative button and shows an error toast, anything else is a dismissal; both refusals deny
     * geolocation. Code 201 maps to permission granted or denied, 12 runs back-or-close, others go
     * to the page client.
     */
    override fun onDialogResult(activity: Activity?, requestCode: Int, resultCode: Int) {
        if (activity == null) {
            return
        }

        val isResultOk = Activity.RESULT_OK == resultCode
        val isResultCanceled = -2 == resultCode

        when (requestCode) {
            203 -> {
                if (isResultOk) {
                    ServiceLogger2.log(LocationDialogLogs.positiveTapped())
                    requestLocationPermission()
                } else if (isResultCanceled) {
                    ServiceLogger2.log(LocationDialogLogs.negativeTapped())
                    view.showPermissionErrorToast()
                    view.onGeolocationDenied(false)
                } else {
                    ServiceLogger2.log(LocationDialogLogs.dismissed())
                    view.onGeolocationDenied(false)
                }
            }
            201 -> {
                if (isResultOk) {
                    view.onPermissionGranted()
                } else if (isResultCanceled) {
                    view.onPermissionDenied()
                }
            }
            12 -> goBackOrClose()
            else -> getPageClient().onDialogResult(requestCode, resultCode)
        }
    }

    /**
     * Returns 0 when the fragment is detached or no window list fragment is shown.
     */
    override fun getWindowListMode(): Int {
        if (!view.isFragmentAdded()) return 0
        return view.getWindowListFragment()?.getWindowListMode() ?: 0
    }

    override fun sendFromAction(fr: String, action: String) {
        ServiceLogger2.log(BrowserLogs.Events.fromAction(fr, action))
    }

    override fun logShareTap() {
        ServiceLogger2.log(BrowserLogs.Events.shareTap())
    }

    override fun logForwardTap() {
        ServiceLogger2.log(BrowserLogs.Events.forwardTap())
    }

    /** The tab shows the portal's top page. */
    override fun isTopTab(tabId: Long): Boolean =
        yjCommonBrowser.tabManager().tabs().firstOrNull { it.getId() == tabId }?.webView?.url?.let { browserService.isTopPageUrl(it) } ?: false

    override fun onTabSelected(tabId: Long) {
        yjCommonBrowser.selectTab(yjCommonBrowser.indexOfTab(tabId))
    }

    override fun onNewTabClicked() {
        windowListService.openSearchWindow()
    }

    override fun onForwardClicked() {
        logForwardTap()
        yjCommonBrowser.goForward()
    }

    override fun onStopClicked() {
        yjCommonBrowser.stopLoading()
    }

    override fun onPageStarted(tabId: Long, url: String?) {
        onTabLoadStarted(tabId)
        url?.let { onUrlChanged(it) }
    }

    override fun onBookmarkClicked() {
        view.getToolbarFragment()?.openAddBookmark()
    }

    override fun onShareClicked() {
        logShareTap()
        view.getToolbarFragment()?.shareCurrentPage()
    }

    override fun onTabListClicked() {
        logWindowListTap()
        openWindowList()
    }

    override fun canGoBack(): Boolean = yjCommonBrowser.canGoBack()

    override fun isSerp(): Boolean = PageType.getType(yjCommonBrowser.getCurrentUrl()) == PageType.SERP

    /**
     * Throws when the tab manager has no current tab.
     */
    override fun getCurrentTab(): Tab.Entry = yjCommonBrowser.tabManager().getCurrentTab()!!

    override fun startSearch(from: String) {
        SearchActivity.startUrlSearch(view.getFragment().requireActivity(), from, SearchFr.OriginService.BROWSER, yjCommonBrowser.getCurrentUrl(), null, null)
    }

    /**
     * Cancelling the dialog counts the same as refusing it for codes 201 and 203.
     */
    override fun onDialogCanceled(activity: Activity?, requestCode: Int) {
        if (activity == null) {
            return
        }

        when (requestCode) {
            201 -> view.onPermissionDenied()
            203 -> view.onGeolocationDenied(false)
            else -> Unit
        }
    }

    override fun reload() {
        yjCommonBrowser.reload()
        getPageClient().onReload()
    }

    /**
     * Landscape always hides the navigation bar; portrait shows it again only when the given
     * fragment is a SerpNavibarFragment. The viewport is then updated once after the new layout is
     * measured.
     */
    override fun onConfigurationChanged(newConfig: Configuration, fragment: Fragment?) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setNavibarVisible(false)
        } else if (fragment is SerpNavibarFragment) {
            setNavibarVisible(true)
        }

        ServiceLogger2.log(BrowserLogs.Events.orientationChanged(newConfig))

        // レイアウト確定後に一度だけviewportを更新する
        yjCommonBrowser.tabManager().getCurrentView()?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateViewportSize()
                // The listener removes itself on its first call so later layouts do not repeat the
                // update.
                yjCommonBrowser.tabManager().getCurrentView()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Closes an open window list unless the intent asks for a window list mode. Launcher and
     * history launches keep the current pages. Other intents need the delegate from setupWebViews;
     * the external-browser check must run before browserService.handleIntent so a handed-off URL
     * is replaced with about:blank first.
     */
    override fun onNewIntent(intent: Intent) {
        if (!view.isFragmentAdded()) return

        val action = intent.action
        val flags = intent.flags

        if (intent.getIntExtra("window_list_mode", 0) == 0) {
            view.getWindowListFragment()?.let {
                view.closeWindowList(it)
            }
        }

        if (Intent.ACTION_MAIN == action || flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            return
        }

        val webViewDelegate = webViewDelegate ?: return

        extractExternalBrowserUrl(intent)
        browserService.handleIntent(intent)

        webViewDelegate.attach(yjCommonBrowser.tabManager())
        updateServiceTabId()
    }

    /**
     * These keys are read back in onCreate and onNewIntent.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("window_list_mode", getWindowListMode())
        outState.putBoolean("kickChromeIsNeed", isLaunchChrome)
        outState.putString("kickChromeUrl", launchUrl)
    }

    /**
     * Code 107 is the location request from requestLocationPermission: any granted entry allows
     * geolocation, otherwise it is denied and the next prompt is auto-denied. Code 105 treats an
     * empty or refused result as denied only below Android 13 and as granted on 13 and above; code
     * 106 always requires the first result to be granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            107 -> {
                val deniedOnce = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
                if (deniedOnce) {
                    view.onGeolocationAllowed(false)
                } else {
                    view.onGeolocationDenied(false)
                    orientationListener = true
                }
            }
            105 -> {
                val result = grantResults.firstOrNull()
                if ((result == null || result != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    view.onPermissionDenied()
                } else {
                    view.onPermissionGranted()
                }
            }
            106 -> {
                val result = grantResults.firstOrNull()
                if (result == null || result != PackageManager.PERMISSION_GRANTED) {
                    view.onPermissionDenied()
                } else {
                    view.onPermissionGranted()
                }
            }
        }
    }

    /**
     * Closes find-in-page first, does nothing without a current tab, shows the list in mode 2 at
     * the current index and then pauses the WebViews, ignoring the two exceptions onPause may
     * throw.
     */
    override fun openWindowList() {
        if (!view.isFragmentAdded()) {
            return
        }

        closeFindInPage()

        val selected = yjCommonBrowser.tabManager().currentIndex()
        if (selected < 0) {
            return
        }
        view.showWindowList(selected, 2)

        try {
            yjCommonBrowser.onPause()
        } catch (e: IllegalStateException) {
        } catch (e: IllegalArgumentException) {
        }
    }

    /**
     * Listeners and the delegate created in setupWebViews are attached here and detached in
     * onStop; the delegate is null until onCreateView has run.
     */
    override fun onStart() {
        yjCommonBrowser.setWebViewListener(webViewListener)
        yjCommonBrowser.setTabsListener(webViewDelegate)
        webViewDelegate?.attach(yjCommonBrowser.tabManager())
        pageClients.onStart(yjCommonBrowser.getCurrentUrl())
    }

    /**
     * Consumes the pending login flag, resumes page clients and WebViews, and reloads when the
     * page client asks. A saved external-browser handoff opens launchUrl in Chrome and then goes
     * back or closes; without Chrome the browser is finished.
     */
    override fun onResume() {
        orientationRegistration = LogoutReceiver.register(context.applicationContext, orientationCallback)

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

        view.updateTheme()

        if (isLaunchChrome) {
            isLaunchChrome = false
            if (fragmentConnector.isChromeAvailable()) {
                fragmentConnector.openInChrome(launchUrl)
                launchUrl = ""
                goBackOrClose()
            } else {
                activityConnector.finishBrowser(false)
                launchUrl = ""
            }
        }
    }

    /**
     * Flushes the current tracker with no URL or result before replacing it. disposables.clear
     * cancels pending delayed refresh stops, login status checks and area events.
     */
    override fun onPause() {
        loadTracker.send(null, null)
        loadTracker = module.createLoadTracker()

        pageClients.onPause()

        try {
            yjCommonBrowser.onPause()
        } catch (e: IllegalStateException) {
            ErrorLogger.log(e)
        } catch (e: IllegalArgumentException) {
            ErrorLogger.log(e)
        }
        view.onHideCustomView()

        LogoutReceiver.unregister(context.applicationContext, orientationRegistration)
        module.getCookieSyncer(context).sync()
        disposables.clear()
    }

    override fun onStop() {
        yjCommonBrowser.setWebViewListener(null)
        yjCommonBrowser.setTabsListener(null)
        pageClients.onStop()
        view.hideProgressBar()
    }

    override fun onDestroy() {
        webViewDelegate?.destroy()
    }

    /**
     * Always starts with a plain tracker; only a fresh start whose intent carries both the Shannon
     * id extra and a data string gets a Shannon tracker.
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

    /**
     * Builds the WebView listener and delegate that onStart attaches, then closes all URLs in the
     * service, strips any external-browser URL and lets the service handle the launch intent
     * before recording the current tab id.
     */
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

        browserService.closeAllUrls()
        extractExternalBrowserUrl(intent)
        browserService.handleIntent(intent)
        updateServiceTabId()
    }

    /**
     * A non-zero mode from the launch intent opens the window list at index 0 in that mode.
     */
    private fun applyWindowListMode(intent: Intent) {
        intent.getIntExtra("window_list_mode", 0).let {
            if (it != 0) {
                view.showWindowList(0, it)
            }
        }
    }

    /**
     * Marks the reload as pending so login URLs met before the login result returns are held
     * instead of opening a second login.
     */
    override fun startLogin(activity: Activity?) {
        if (activity != null) {
            isReloadPending = true
            fromSource = "browser"
            view.startLogin(activity)
        }
    }

    /**
     * Maps the two incoming request codes to the codes handled in onRequestPermissionsResult;
     * other codes are not requested.
     */
    override fun requestPermissions(permissions: Array<String>, requestCode: Int) {
        when (requestCode) {
            101 -> view.requestRuntimePermissions(permissions, 105)
            100 -> view.requestRuntimePermissions(permissions, 106)
        }
    }

    override fun setWindowListPresenter(g: WindowListPresenter?) {
        windowActions = g
    }

    private fun getSettingPreferenceRepository(): SettingPreferenceRepository {
        return settingPreferenceRepositoryLazy.value
    }

    override fun isTabLoadFailed(tabId: Long): Boolean {
        return tabStatusHolder.isErrorState(tabId)
    }

    /**
     * Marks the tab as failed with error code -7 and no connectivity flag, without sending
     * anything through the load tracker.
     */
    override fun onTabLoadInterrupted(tabId: Long) {
        tabStatusHolder.markLoadError(tabId, -7, false)
        view.hideProgressBar()
    }

    override fun onStreamCategorySelected(streamCategory: StreamCategory?) {
        pauseWebViewIfNeeded()
        getPageClient().onLeavePage()
        activityConnector.openStreamCategory(streamCategory)
    }

    override fun setOverlayVisible(needSaveOnSelected: Boolean) {
        val decorView = activityConnector.getRootViewGroup() ?: return
    }

    /**
     * Updates the viewport only when the app bar is fully expanded or fully collapsed. With height
     * 150, an offset of 0 gives 150 and -150 gives 0, both in the list; -40 gives 110 and is
     * skipped.
     */
    override fun onAppBarOffsetChanged(height: Int, verticalOffset: Int) {
        if (listOf(0, height).contains(verticalOffset + height)) {
            updateViewportSize()
        }
    }

    /**
     * Any value of 100 or more hides the bar instead of updating it.
     */
    override fun onProgressChanged(newProgress: Int) {
        if (newProgress < 100) {
            view.updateProgress(newProgress)
        } else {
            view.hideProgressBar()
        }
    }

    /**
     * Needs both a fragment and a current WebView for the find controller to bind to.
     */
    override fun showFindInPage(findInPageFragment: BrowserFindInPageFragment?) {
        if (findInPageFragment != null && yjCommonBrowser.tabManager().getCurrentView() != null) {
            showFindInPageBar()
            findInPageFragment.initFindController(yjCommonBrowser)
        }
    }

    fun showFindInPageBar() {
        if (!view.isFragmentAdded()) {
            return
        }
        if (view.isChildStateSaved()) {
            return
        }
        view.showFindInPage()
    }

    override fun sendScreenParams() {
        val context = context
    }

    /**
     * Reports the login availability extra (1, 2 or 3) to the window list presenter, and marks the
     * result handled in every case where a presenter exists; other values only mark it handled.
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

    /**
     * Only an OK result with a Location extra sends an area event; a null area from
     * BrowserEventArea.create sends nothing, and send errors are dropped by onErrorComplete.
     */
    private fun handleLocationSelected(resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        (data?.getSerializableExtra("MAIN_LOCATION") as? Locations.Location)
            ?.let { location ->
                val area = BrowserEventArea.create(
                    location.jis,
                    location.areaName,
                    location.areaName
                )

                area?.let {
                    val disposable = browserService.sendDetailAreaEvent(getPageClient().getFinishOpenSettingAreaKey(), it)
                        .onErrorComplete()
                        .subscribe()
                    disposable.addTo(disposables)
                }
            }
    }

    /**
     * The address is applied only when it is an Address and the weather page client reports the
     * WEATHER type.
     */
    private fun handleAddressSelected(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.getSerializableExtra("SELECTED_ADDRESS")?.let {
                val pageClient = pageClients.get(PageType.WEATHER)
                if (it is Address && pageClient.getPageType() == PageType.WEATHER) {
                    pageClient.updateAddress(it.governmentCode, it.autonomyName, it.addressLine)
                }
            }
        }
    }

    /**
     * Called from the logout receiver; a still-valid login leaves the page as is.
     */
    fun logoutIfNeeded() {
        if (loginService.isLoginValid()) {
            return
        }
        reload()
    }

    /**
     * A page counts as realtime when its URL starts with the realtime category URL; no current URL
     * gives false.
     */
    fun isRealtimeUrl(): Boolean {
        val url = yjCommonBrowser.getCurrentUrl() ?: return false
        return url.startsWith(Category.REALTIME.url)
    }

    private fun pauseWebViewIfNeeded() {
        if (getPageClient().shouldSuspendWebViews()) {
            yjCommonBrowser.suspendWebViews()
        }
    }

    /**
     * When back handling does not consume the press, the browser is finished; weather pages also
     * suspend their WebViews. isOnCurrentTab is true only while the current tab is the one
     * recorded by updateServiceTabId.
     */
    override fun close() {
        if (handleBackPressed()) {
            return
        }

        val isOnCurrentTab = yjCommonBrowser.tabManager().getCurrentTab()?.getId() == currentTabId
        if (getPageClient().getPageType() == PageType.WEATHER) {
            closeWindowListTab(isOnCurrentTab)
        } else {
            closeTabWithoutWindowList(isOnCurrentTab)
        }
    }

    override fun goBack() {
        if (handleBackPressed()) {
            return
        }
        if (getPageClient().getPageType() == PageType.WEATHER) {
            closeWindowListTab()
        } else {
            closeTabWithoutWindowList(false)
        }
    }

    /**
     * Order matters: the tracker and WebView setup need the browser and services created in
     * onCreate, and child fragments are set up before the window list mode is applied.
     */
    override fun onCreateView(
        state: Bundle?,
        intent: Intent,
        webViewContainer: ViewGroup
    ) {
        setupShannonSession(state, intent)
        setupWebViews(webViewContainer, intent)
        view.setupChildFragments()
        view.setupSwipeRefresh()
        applyWindowListMode(intent)
        view.setupScrollListener()
    }

    fun goBackOrClose() {
        if (handleBackPressed()) {
            return
        }
        closeWindowListTab()
    }

    // 戻る操作をここで処理した場合はtrueを返す
    private fun handleBackPressed(): Boolean {
        if (!view.isFragmentAdded() || view.isChildStateSaved()) {
            return true
        }
        // Back is consumed here only when the page disallows back and its own handler also
        // declines.
        if (!getPageClient().isBackEnabled() && !getPageClient().handleBack()) {
            return true
        }
        if (getWindowListMode() == 1) {
            activityConnector.close()
            return true
        }
        val fragment = view.getWindowListFragment()
        if (fragment != null) {
            view.closeWindowList(fragment)
            return true
        }
        if (view.isFindInPageHidden() == false) {
            closeFindInPage()
            return true
        }
        if (view.onHideCustomView()) {
            return true
        }
        yjCommonBrowser.stopLoading()
        if (yjCommonBrowser.canGoBack()) {
            yjCommonBrowser.goBack()
            return true
        }
        // A non -1 index means the service knows which tab opened this one: that tab is selected
        // and the current one closed.
        if (browserService.getCurrentTabIndex() != -1) {
            val windowIndex = browserService.getCurrentTabIndex()
            val tabIndex = yjCommonBrowser.tabManager().currentIndex()
            yjCommonBrowser.selectTab(windowIndex)
            windowListService.closeWindow(tabIndex) {}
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

    /**
     * Logged-in users go to the saved return URL, others go back; the return URL is then reset to
     * the home page either way.
     */
    private fun openHomePage() {
        if (loginService.isLoggedIn) {
            yjCommonBrowser.loadUrl(browserLoginService.getReturnUrl())
        } else {
            goBack()
        }
        browserLoginService.setReturnUrl("http://www.portal.example/")
    }

    /**
     * Listeners are cleared before finishing so no callbacks reach this presenter while the
     * browser closes.
     */
    private fun closeTabWithoutWindowList(isOnCurrentTab: Boolean) {
        yjCommonBrowser.setTabsListener(null)
        yjCommonBrowser.setWebViewListener(null)
        activityConnector.finishBrowser(isOnCurrentTab)
    }

    private fun closeWindowListTab(isOnCurrentTab: Boolean = false) {
        yjCommonBrowser.setTabsListener(null)
        yjCommonBrowser.setWebViewListener(null)
        yjCommonBrowser.suspendWebViews()
        activityConnector.finishBrowser(isOnCurrentTab)
    }

    /**
     * Runs for login results 1 and 3: clears login state, refreshes the login status, and replays
     * a URL held while the reload was pending, which now starts login for real because
     * isReloadPending is false.
     */
    private fun reloadPage() {
        resetNavigationState()
        loginStatus()
        pendingUrl?.let { onLoginUrlIntercepted(it) }
    }

    /**
     * Runs for result code 2; unlike reloadPage it leaves the pending URL unused and opens the
     * home or return page.
     */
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
     * Sets the flag only for logged-in users, but always asks the page client to refresh its login
     * state.
     */
    private fun loginStatus() {
        if (loginService.isLoggedIn) {
            loginStatusPending = true
        }
        refreshLoginState()
    }

    /**
     * Fetches the login status off the main thread and tells the page client on the main thread;
     * errors are ignored, and onPause cancels the request.
     */
    private fun refreshLoginState() {
        disposables.add(
            loginService.getLoginStatusSingle()
                .subscribeOn(AppSchedulers.io())
                .observeOn(AppSchedulers.mainThread())
                .subscribe({ getPageClient().onLoginStateChanged(loginService.isLoggedIn) }, { })
        )
    }

    companion object {
        /**
         * Hosts that trigger the sports opt-in dialog in onTabLoadFinished; matching is by exact
         * host.
         */
        private val SPORTS_HOSTS = listOf(
            "m.sports.weltalin.co.jp", "m.baseball.weltalin.co.jp", "m.live.sports.weltalin.co.jp", "sportsnavi.weltalin.co.jp",
            "sports.weltalin.co.jp", "baseball.weltalin.co.jp", "soccer.weltalin.co.jp", "brazil2014.weltalin.co.jp"
        )
    }

    // 外部ブラウザの保存
    private var isLaunchChrome: Boolean = false
    /**
     * URL saved by extractExternalBrowserUrl and stored across recreation under "kickChromeUrl";
     * onResume empties it after the handoff.
     */
    private var launchUrl: String = ""
}
