/*
 * Routes WebView callbacks for the browser's tabs into calls on a BrowserView2, and decides which
 * events belong to the active tab and which URLs the app handles itself. Navigation requests go
 * from shouldOverrideUrlLoading into handleUrl, which tests external-browser requests,
 * login/logout, app links and several custom schemes before handing the rest to the view;
 * app-scheme URIs are then dispatched by handleAppSchemeUri. onReceivedHttpError and onPageStarted
 * share the hasServerError flag: a main-frame 5xx sets it, and the next page start reloads the tab
 * and clears it. Bookmark and most-visited writes run on the io scheduler and are tracked in the
 * module's composite disposable.
 */
package jp.co.weltalin.android.yjtop.browser

import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.URLUtil
import android.webkit.WebView

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.CompletableObserver

import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URLEncoder

import jp.co.weltalin.android.commonbrowser.AppTabsState
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.YJAApplication
import jp.co.weltalin.android.yjtop.application.browser.BrowserLoginService
import jp.co.weltalin.android.yjtop.application.browser.BrowserService
import jp.co.weltalin.android.yjtop.browser.page.PageType
import jp.co.weltalin.android.yjtop.common.ContextMenuHolder
import jp.co.weltalin.android.yjtop.common.WebViewHolder
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.search.Category
import jp.co.weltalin.android.yjtop.follow.FollowLink
import jp.co.weltalin.android.yjtop.stream2.OptimizedContentChecker
import jp.co.weltalin.android.yjtop.pacific.VideoServiceIds
import jp.co.weltalin.android.yjtop.DebugLog
import jp.co.weltalin.android.yjtop.domain.analysis.ErrorLogger
import androidx.core.app.NotificationManagerCompat
import jp.co.weltalin.android.yjtop.domain.util.DateTime


/**
 * disposableStreamTabs defaults to an already disposed handle, so disposeStreamTabs is harmless
 * before any stream-tab request has been made.
 */
class BrowserWebViewListenerPresenter(
    private val view: BrowserView2,
    private val module: BrowserModule2,
    private val browserLoginService: BrowserLoginService,
    private var disposableStreamTabs: Disposable? = Disposables.disposed()
) : BrowserWebViewListener2 {

    // メインフレームで 5xx を受け取ったら、次の onPageStarted でタブを読み込み直すためのフラグ
    private var hasServerError = false

    /**
     * Every service and preference object is taken from the module once, at construction, and the
     * same instances are used for the presenter's whole life.
     */
    private val browserService = module.browserService()
    private val authService = module.authService()
    private val bookmarkService = module.bookmarkService()
    private val mostVisitedService = module.mostVisitedService()
    private val pushService = module.pushService()
    private val subscriptions = module.compositeDisposable()
    private val preferenceRepository = module.preferenceRepository()
    private val cookieRepository = module.cookieRepository()
    private val followPreferences = module.followPreferences()
    private val themePreferences = module.themePreferences()
    private val streamTabsService = module.streamTabsService()
    private val astrologyPreferences = module.astrologyPreferences()

    /**
     * Only message code 1101 is acted on, and other codes are ignored. The link URL comes from the
     * "url" entry of the message data, the id of the tab that posted it comes from obj, and the
     * chosen menu item id comes from arg1.
     */
    override fun handleMessage(msg: Message, appTabsState: AppTabsState) {
        when (msg.what) {
            // コンテキストメニューで選ばれたリンク操作
            1101 -> {
                val url = msg.data["url"] as? String
                if (url.isNullOrEmpty()) {
                    return
                }

                val id = appTabsState.getCurrentTab()?.getId() ?: return
                val msgId = msg.obj
                // This drops stale menu actions. If tab 7 posted the message but tab 9 is current
                // now, or obj is not a Long, nothing happens.
                if (msgId !is Long || msgId != id) {
                    return
                }

                when (msg.arg1) {
                    R.id.menu_extract -> {
                        view.copyUrl(url)
                    }

                    R.id.menu_search -> {
                        // A link carrying the external-browser query flag is sent out of the app
                        // and never loaded in the WebView.
                        if (handleExternalBrowserUrl(url)) {
                            return
                        }
                        view.loadUrl(url)
                    }

                    // With TABS_LIMIT at 100, a new tab opens only while 0–99 tabs exist. At 100
                    // tabs the view shows the limit notice instead.
                    R.id.menu_extract_machine -> if (appTabsState.getTabCount() < TABS_LIMIT) {
                        if (handleExternalBrowserUrl(url)) {
                            return
                        }
                        view.onOpenUrlInNewTab(url)
                    } else {
                        view.showTabLimitReached()
                    }
                }
            }
        }
    }

    /**
     * The default back behaviour runs only when the fragment is in the foreground and the callback
     * comes from the current tab. Otherwise cancel() runs and true is returned.
     */
    override fun onBackPressed(isFragmentForeground: Boolean, tabIndex: Int, appTabsState: AppTabsState, superMethod: () -> Boolean, cancel: () -> Unit): Boolean {
        return if (isFragmentForeground && isActiveTab(tabIndex, appTabsState)) {
            superMethod()
        } else {
            cancel()
            true
        }
    }

    /**
     * Reached means at or above the limit. 100 tabs is reached and 99 is not.
     */
    override fun isTabLimitReached(tabCount: Int): Boolean {
        return tabCount >= TABS_LIMIT
    }

    /**
     * Only negative ids are invalid, so 0 counts as a valid tab id.
     */
    override fun isValidTab(tabId: Long): Boolean {
        return tabId >= 0L
    }

    override fun onPageStarted(tabId: Long,
                               webView: WebViewHolder,
                               url: String?,
                               fragmentConnector: BrowserView,
                               appTabsState: AppTabsState) {
        // The tab whose page is starting is looked up by id. getOrNull turns a negative index from
        // indexOf into null, so an unknown tab is skipped. The flag is cleared either way, so one
        // server error gives at most one reload.
        if (hasServerError) {
            appTabsState.tabs().getOrNull(appTabsState.indexOf(tabId))?.webView?.reload()
            hasServerError = false
        }

        // The tab-level start notice goes out before the null/empty check, so the view hears about
        // every start, even one without a URL.
        view.onTabPageStarted(tabId, url, browserService.getCurrentUrl())

        if (url.isNullOrEmpty()) {
            return
        }

        view.onPageStarted(url)

        // When the top page is showing and this is its URL, the WebView is only focused.
        // Bookmarking, capture, the login prompt and attaching are all skipped.
        if (view.isTopPageVisible() && browserService.isTopPageUrl(url)) {
            view.focusWebView(webView)
            return
        }

        // Only network URLs update the bookmark title and most-visited history. Both use the title
        // the WebView reports when the page starts.
        url
            .takeIf { URLUtil.isNetworkUrl(it) }
            ?.apply {
                addBookmark(webView.title(), url)
                addMostVisited(webView.title(), url)
            }

        // タブの画面キャプチャを保存
        val tabManager = module.tabManager()
        // The capture is taken from and saved under the current tab, not necessarily the tab that
        // started loading. If the started tab id is no longer in the list, its stored capture is
        // cleared instead. A null capture saves nothing.
        val currentTabIndex = appTabsState.currentIndex()
        if (currentTabIndex >= 0) {
            val icon = appTabsState.capture(currentTabIndex)
            val currentTab = appTabsState.getCurrentTab()
            when {
                appTabsState.indexOf(tabId) < 0 -> tabManager.clearCapture(tabId)
                icon != null && currentTab != null -> tabManager.saveCapture(currentTab.getId(), icon)
            }
        }

        // A login left pending in the login service is resumed here only while the user is still
        // logged out.
        if (browserLoginService.hasPendingLogin() && !authService.isLoggedIn) {
            view.showLogin()
        }

        // A WebView with no parent view is attached through the view, so its page can be shown.
        if (webView.webView?.parent == null) {
            view.attachWebView(webView)
        }
    }

    /**
     * Returns whatever handleUrl decides. When the URL was handled, the WebView has no history to
     * go back to and the current URL is a redirect URL, the view also goes back.
     */
    override fun shouldOverrideUrlLoading(tabId: Long, url: String?, currentUrl: String?, canGoBack: Boolean): Boolean =
        handleUrl(tabId, url, currentUrl)
            .also {
                if (it && !canGoBack && BrowserService.isRedirectUrl(currentUrl)) {
                    view.goBack()
                }
            }

    /**
     * A finish with a null URL is ignored entirely, so none of the view notices below are sent for
     * it.
     */
    override fun onPageFinished(tabId: Long, webView: WebViewHolder, url: String?, isForeground: Boolean) {
        if (url == null) {
            return
        }

        view.onTabPageFinished(tabId, url)
        view.onUrlLoaded(tabId, url)

        // For a redirect URL the page URL shown to the user is left unchanged. Otherwise it is
        // refreshed from the browser service's current URL.
        if (!BrowserService.isRedirectUrl(url)) {
            browserService.getCurrentUrl()?.let { view.updatePageUrl(it) }
        }
        // The search category is derived from the finished URL. Any category other than WEB also
        // triggers onNonWebCategory below.
        val category = Category.fromUrl(url)

        view.onCategorySelected(category)

        view.onUrlChanged(url)

        // The push promotion needs the page to be in the foreground, a push-target URL, a context
        // that is still available and notifications enabled. A missing context makes the
        // comparison with true fail, so nothing is shown.
        if (isForeground && pushService.isPushTargetUrl(url) && module.getContext().get()?.let { NotificationManagerCompat.from(it).areNotificationsEnabled() } == true) {
            view.showPushPromotion(url)
        }

        // The login cookie check runs before cookies are renewed, so it compares against the
        // cookies as they were when the page finished.
        checkLoginCookie(url)
        cookieRepository.renewCookies()
        if (Category.WEB != category) {
            view.onNonWebCategory()
        }

        view.onWebViewPageFinished(webView)
    }

    /**
     * If any argument is null, or the error is for a subframe, nothing happens.
     * HTTP_INTERNAL_ERROR is 500, so a 404 is only reported, while a 503 is reported and also
     * schedules the reload in onPageStarted.
     */
    override fun onReceivedHttpError(isForMainFrame: Boolean?, requestUrl: String?, errorStatusCode: Int?) {
        if (isForMainFrame == null || requestUrl == null || errorStatusCode == null) {
            return
        }
        if (isForMainFrame) {
            view.onLoadError(errorStatusCode, requestUrl)
            if (errorStatusCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                hasServerError = true
            }
        }
    }

    /**
     * Returns true on every path. A main-frame error with complete arguments is also reported to
     * the view for that tab.
     */
    override fun shouldIgnoreError(tabId: Long, isForMainFrame: Boolean?, requestUrl: String?, errorCode: Int?): Boolean {
        if (isForMainFrame == null || requestUrl == null || errorCode == null) {
            return true
        }

        if (!isForMainFrame) {
            return true
        }

        view.onTabLoadError(tabId, errorCode, requestUrl)
        return true
    }

    /**
     * Only the active tab may prompt the user. A background tab's request is denied at once and
     * the denial is not retained.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?, tabIndex: Int, appTabsState: AppTabsState) {
        if (isActiveTab(tabIndex, appTabsState)) {
            view.onGeolocationPermissionsShowPrompt(origin, callback)
        } else {
            callback?.invoke(origin, false, false)
        }
    }

    override fun onReceivedHttpAuthRequest(
        tabIndex: Int,
        appTabsState: AppTabsState,
        webView: WebViewHolder,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?,
        httpAuthUsernamePassword: Array<String>?) {
        if (handler == null) {
            return
        }
        // Without a context for a dialog, the request cannot be shown to the user, so it is
        // cancelled.
        if (webView.dialogContext() == null) {
            view.cancelHttpAuth(handler)
            return
        }
        // Saved credentials are used only when the handler allows it and the array holds exactly
        // two entries, read as username then password.
        val useHttpAuthUsernamePassword = handler.useHttpAuthUsernamePassword()
        var username: String? = null
        var password: String? = null
        if (useHttpAuthUsernamePassword && httpAuthUsernamePassword != null && httpAuthUsernamePassword.size == 2) {
            username = httpAuthUsernamePassword[0]
            password = httpAuthUsernamePassword[1]
        }
        // With both credentials non-empty, authentication proceeds without asking. Otherwise the
        // active tab gets a dialog prefilled with whatever was found, and a background tab's
        // request is cancelled.
        if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
            view.proceedHttpAuth(handler, username, password)
        } else if (isActiveTab(tabIndex, appTabsState)) {
            view.showHttpAuthDialog(webView, handler, host, realm, username, password)
        } else {
            view.cancelHttpAuth(handler)
        }
    }

    override fun onCreateContextMenu(
        tabId: Long,
        menu: ContextMenuHolder,
        webView: WebViewHolder,
        isForeground: Boolean,
        tabIndex: Int,
        appTabsState: AppTabsState,
        isContextMenuEnabled: Boolean
    ) {
        // Menus open only for the foreground, active tab, and only while context menus are
        // enabled.
        if (!isForeground || !isActiveTab(tabIndex, appTabsState)) {
            return
        }
        if (!isContextMenuEnabled) {
            return
        }

        if (null == webView.hitTestResult()) {
            DebugLog.d("WebView.HitTestResult is Null")
            return
        }

        // A hit with no extra value returns before the menu is inflated, so no menu appears.
        var extra = webView.hitTestResult().extra ?: return
        view.inflateContextMenu(menu)
        val type = webView.hitTestResult().type
        // Each flag shows one group of items. SRC_IMAGE_ANCHOR_TYPE turns on both the image group
        // and the anchor group.
        view.setContextMenuGroupsVisible(
            menu,
            type == WebView.HitTestResult.PHONE_TYPE,
            type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE,
            type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE,
            type == WebView.HitTestResult.EMAIL_TYPE,
            type == WebView.HitTestResult.GEO_TYPE,
            type == WebView.HitTestResult.UNKNOWN_TYPE)
        when (type) {
            WebView.HitTestResult.PHONE_TYPE -> {
                val message = Uri.decode(extra)
                view.showTelContextMenu(menu, extra, message, Uri.parse("tel:$extra"))
            }

            // data: URIs longer than 100 characters are cut to their first 100, so a
            // 5000-character inline image shows 100 characters. Both the value and its decoded
            // form use the shortened text.
            WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, WebView.HitTestResult.SRC_ANCHOR_TYPE -> {
                if (extra.startsWith("data:")) {
                    if (extra.length > 100) {
                        extra = extra.substring(0, 100)
                    }
                }
                view.showTextContextMenu(menu, extra, Uri.decode(extra), webView, tabId)
            }

            WebView.HitTestResult.GEO_TYPE -> {
                var uri: Uri? = null
                try {
                    // The address is URL-encoded into the query of a geo URI. If the encoding
                    // throws, uri stays null and no item is added.
                    uri = Uri.parse("geo:0,0?q=" + URLEncoder.encode(extra, "UTF-8"))
                } catch (ignored: UnsupportedEncodingException) {
                }

                val message = Uri.decode(extra)
                uri?.let { view.showImageContextMenu(menu, extra, message, it) }
            }

            WebView.HitTestResult.EMAIL_TYPE -> view.showLinkContextMenu(menu, extra, Uri.decode(extra), Uri.parse("mailto:$extra"))
        }
    }

    /**
     * A tab is active only when its index equals the current index.
     */
    private fun isActiveTab(tabIndex: Int, appTabsState: AppTabsState): Boolean {
        return tabIndex == appTabsState.currentIndex()
    }

    @Deprecated("")
    fun handleBrowserScheme(uri: Uri) {
        // The link types are tested in this order and the first match wins. An unmatched URI loads
        // about:blank and then closes the view.
        if (SearchLink.matches(uri)) {
            // The target comes from the "url" query parameter, with URL_SEARCH_DEFAULT given as
            // the fallback.
            val url = SearchLink.searchUrl(uri.getQueryParameter("url"), URL_SEARCH_DEFAULT)
            view.loadUrl(url)
        } else if (ToolListLink.matches(uri)) {
            view.showToolList()
        } else if (MenuLink.matches(uri)) {
            view.showMenu()
        } else if (NotificationSettingLink.matches(uri)) {
            view.showNotificationSettings()
        } else if (LocationSettingLink.matches(uri)) {
            view.showLocationSettings()
        } else if (ThemeSettingLink.matches(uri)) {
            view.showThemeSettings()
        } else {
            view.loadUrl("about:blank")
            view.close()
        }
    }

    fun addBookmark(title: String?, url: String) {
        if (url.isEmpty()) {
            return
        }
        // Only the title of the entry for this URL is updated, with the module clock as the time.
        // Completion and errors are both ignored, and the subscription joins subscriptions so that
        // disposing the set cancels it.
        bookmarkService
            .updateTitle(title, url, module.clock())
            .subscribeOn(AppSchedulers.io())
            .observeOn(AppSchedulers.mainThread())
            .subscribe(object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    subscriptions.add(d)
                }

                override fun onComplete() {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    fun addMostVisited(title: String?, url: String) {
        // Nothing is recorded while history is disabled in preferences.
        if (!preferenceRepository.isHistoryEnabled()) {
            return
        }
        // The visit is timestamped with the module clock. onErrorComplete turns a failed upsert
        // into a normal completion, so errors are dropped.
        subscriptions.add(
            mostVisitedService
                .upsert(title, url, DateTime(module.clock().now()))
                .subscribeOn(AppSchedulers.io())
                .onErrorComplete()
                .subscribe())
    }

    fun isDisplayNameComplete(url: String): Boolean {
        // The cancel URL is matched by prefix, so any query after it still matches.
        if (url.startsWith(URL_DISPLAY_NAME_COMPLETE_CANCEL)) {
            return true
        }

        // Otherwise scheme, host and path must equal those of URL_DISPLAY_NAME_COMPLETE, and the
        // query is ignored.
        val completeUri = Uri.parse(URL_DISPLAY_NAME_COMPLETE)
        val compareUri = Uri.parse(url)
        return completeUri.scheme.equals(compareUri.scheme)
                && completeUri.host.equals(compareUri.host)
                && completeUri.path.equals(compareUri.path)
    }

    fun handleAppSchemeUri(uri: Uri, url: String, currentUrl: String?) {
        // Follow links are tested first, then each AppSchemeUrl test in the order below. The first
        // true branch wins, and anything unmatched goes to the current page client.
        val urlConst = AppSchemeUrl().parse(url)
        val isFollow = FollowLink.isFollowLink(uri)
        when {
            isFollow -> {
                FollowLink.register(uri)
                followPreferences.setFollowStreamRefreshNeeded(true)
                view.showHome(StreamCategory.Follow)
            }

            urlConst.isPageScheme() -> {
                // The screen name passed along depends on whether the current page client is the
                // weather page.
                val screen = if (view.getCurrentPageClient().getPageType() == PageType.WEATHER) "weather" else "browser"
                view.openPageScheme(uri, screen)
            }

            urlConst.isContentLink() -> {
                val linkUrl = uri.getQueryParameter("url")
                // A service link that handleServiceLink accepts opens natively. If not, the "url"
                // parameter is opened only when it is a network URL, and otherwise nothing
                // happens.
                if (!handleServiceLink(uri, false, linkUrl) && !linkUrl.isNullOrEmpty() && URLUtil.isNetworkUrl(linkUrl)) {
                    view.openUrl(linkUrl)
                }
            }

            urlConst.isVideoLink() -> {
                val linkUrl = uri.getQueryParameter("url")
                if (!handleServiceLink(uri, true, linkUrl) && !linkUrl.isNullOrEmpty() && URLUtil.isNetworkUrl(linkUrl)) {
                    view.openUrl(linkUrl)
                }
            }

            urlConst.isScannerLink() -> view.showScanner()

            urlConst.isTargetLink(currentUrl) -> view.openTarget(urlConst.target())

            "paypay" == uri.host && "/open" == uri.path -> view.loadUrl(URL_PAYPAY)

            "home" == uri.host && "/couponnative" == uri.path -> view.showHome(StreamCategory.Coupon)

            "common" == uri.host && "/settingsArea/open" == uri.path -> view.openSettingsArea()

            urlConst.isSearchHistoryLink() -> view.showSearchHistory()

            urlConst.isBookmarkLink() -> view.showBookmarks()

            urlConst.isStreamTabLink() -> {
                // The handle is replaced on each request, and doFinally disposes it when the
                // request ends. An existing tab is shown on home; otherwise the tab editor opens
                // with the category tag, and an error opens it with no tag.
                disposableStreamTabs = streamTabsService
                    .resolveTabEditInfo(url, emptyList())
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(AppSchedulers.mainThread())
                    .doFinally { disposeStreamTabs() }
                    .subscribe(
                        { result ->
                            if (result.hasTab) {
                                view.showHome(result.category)
                            } else {
                                view.showStreamTab(result.category?.tag)
                            }
                        },
                        {
                            view.showStreamTab(null)
                        })
            }

            urlConst.isFortuneLink() -> {
                val code = astrologyPreferences.getAstrologyCode()
                // Without a chosen sign the settings screen opens. Otherwise the constant's name
                // is lowercased into URL_LINE_FORTUNES, so a constant named ABC_D gives .../abc_d.
                if (code == AstrologyCode.NONE) {
                    view.showAstrologySetting()
                } else {
                    val name = code.name.lowercase()
                    view.loadUrl(String.format(URL_LINE_FORTUNES, name))
                }
            }

            urlConst.isNotificationSettingLink() -> view.showNotificationSettings()

            urlConst.isLocationSettingLink() -> view.showLocationSettings()

            urlConst.isThemeSettingLink() -> view.showThemeSettings()

            else -> view.getCurrentPageClient().handleScheme(uri)
        }
    }

    private fun disposeStreamTabs() {
        disposableStreamTabs?.dispose()
    }

    /**
     * This is the same top-page test that onPageStarted uses to skip its other work.
     */
    private fun isAllowedUrl(url: String): Boolean =
            view.isTopPageVisible() && browserService.isTopPageUrl(url)

    private fun checkLoginCookie(url: String) {
        // A change in the cookie compared against the auth service's Yid2 value is passed to the
        // cookie repository and then to the view.
        if (browserLoginService.isCookieChanged(authService.getYid2())) {
            cookieRepository.notifyLoginUpdate()
            view.onLoginStateChanged()
        }
        if (isAllowedUrl(url)) {
            view.onTopPageLoaded(url)
        }
    }

    private fun handleExternalBrowserLink(uri: Uri): Boolean =
        if (!uri.isHierarchical) {
            false
        } else {
            // Only the exact value "1" counts, so "0" or a missing parameter returns false. For
            // "1" the result is true whether the browser opened or the error was shown.
            when (uri.getQueryParameter("YJapptoExternalBrowser")) {
                "1" -> {
                    if (view.canOpenExternalBrowser()) {
                        val originalUrl = uri.toString()
                        view.openExternalBrowser(originalUrl)
                    } else {
                        view.showExternalBrowserError()
                    }
                    true
                }
                else -> false
            }
        }

    private fun handleExternalBrowserUrl(url: String): Boolean = handleExternalBrowserLink(Uri.parse(url))

    private fun handleServiceLink(uri: Uri, isVideo: Boolean, url: String?): Boolean {
        val serviceId = uri.getQueryParameter("serviceId")
        val contentId = uri.getQueryParameter("contentId")
        // Both serviceId and contentId must be present and non-empty. Otherwise the caller falls
        // back to the plain URL.
        if (serviceId.isNullOrEmpty() || contentId.isNullOrEmpty()) {
            return false
        }

        // isVideo decides which support check applies, so a video link opens natively only for a
        // service whose videos the app plays.
        if (!isVideo && OptimizedContentChecker.isValidServiceId(serviceId)) {
            view.onArticleOpened(contentId, serviceId, "", false, url)
            return true
        } else if (isVideo && VideoServiceIds.isVideoServiceId(serviceId)) {
            view.onArticleOpened(contentId, serviceId, "", true, url)
            return true
        }
        return false
    }

    fun handleUrl(tabId: Long, url: String?, currentUrl: String?): Boolean {
        // A true result means the presenter has consumed the URL. A null or empty URL, or one
        // without a scheme, returns false and is left to the WebView.
        if (url.isNullOrEmpty()) {
            return false
        }

        val uri: Uri = Uri.parse(url)
        if (uri.scheme.isNullOrEmpty()) {
            return false
        }

        // The external-browser flag is checked before every other rule, so it even overrides login
        // URLs.
        if (handleExternalBrowserLink(uri)) {
            return true
        }

        when {
            authService.isLoginUrl(url) -> {
                view.openLogin(url)
                return true
            }

            browserLoginService.isLogoutUrl(url) -> {
                browserLoginService.logout(url)
                view.onLogout()
                return true
            }

            // The first rule that matches decides the result, so the order of these branches
            // matters. AppLinkHandler receives the context, which may be null.
            AppLinkHandler.handle(module.getContext().get(), url) -> return true

            "yjtopapp" == uri.scheme -> {
                handleAppSchemeUri(uri, url, currentUrl)
                return true
            }

            BrowserConsts.browserScheme() == uri.scheme -> {
                handleBrowserScheme(uri)
                return true
            }

            "kisekae" == uri.scheme -> {
                applyThemeFromUri(uri)
                view.openKisekae(url)
                return true
            }

            "yjhome" == uri.scheme -> {
                view.showHome(null)
                return true
            }

            // Carrier-login and display-name-complete URLs renew cookies but still load in the
            // WebView.
            url.startsWith(URL_CARRIER_LOGIN) || isDisplayNameComplete(url) -> {
                cookieRepository.renewCookies()
                return false
            }

            // Depending on where the browser was opened from, news or Chiebukuro URLs load
            // directly in the WebView and skip view.handleUrl.
            view.getBrowserOrigin() == BrowserConsts.From.EXTERNAL_PUSH && browserService.isNewsUrl(url) -> return false

            view.getBrowserOrigin() == BrowserConsts.From.INTERNAL_LUIGI && browserService.isChiebukuroUrl(url) -> return false

            else -> return try {
                // A UrlHandleException from the view counts as not handled.
                view.handleUrl(tabId, url, currentUrl)
            } catch (e: UrlHandler.UrlHandleException) {
                false
            }
        }
    }

    fun applyThemeFromUri(uri: Uri) {
        // The theme id is stored only when a theme change is already recorded and the id is
        // exactly "0000_basic". If the application context is of a different type, a
        // ClassCastException is logged rather than thrown.
        if (module.getContext().get()?.applicationContext is YJAApplication) {
            val themeId = uri.getQueryParameter("themeId")
            if (themePreferences.isThemeChanged() && "0000_basic" == themeId) {
                themePreferences.setKisekaeId(themeId) //デフォルトに戻す時
                themePreferences.setThemeChanged(true)
            }
        } else {
            val e = ClassCastException("Context Cannot be cast to YJAApplication")
            ErrorLogger.log(e)
        }
    }

    companion object {
        /**
         * Shared by handleMessage and isTabLimitReached, so one value controls both the limit
         * check and the new-tab action.
         */
        internal const val TABS_LIMIT = 100

        private const val URL_PAYPAY = "https://blog.portal.example/info/20200217.html"

        /**
         * %s is filled with the lowercased astrology code name in handleAppSchemeUri.
         */
        private const val URL_LINE_FORTUNES = "https://fortune.line.me/nfs/horoscope/%s"

        private const val URL_SEARCH_DEFAULT = "https://search.portal.example?fr=app_sfp"

        private const val URL_DISPLAY_NAME_COMPLETE_CANCEL = "https://accounts.portal.example/profile?.done"

        private const val URL_DISPLAY_NAME_COMPLETE = "https://account.portal.example/display_name_complete"

        private const val URL_CARRIER_LOGIN = "https://carrier.login.portal.example/carrier/process?type=link"
    }
}
