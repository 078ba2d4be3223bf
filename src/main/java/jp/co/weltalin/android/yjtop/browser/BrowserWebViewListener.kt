/*
 * Serves as the browser screen's WebChromeClient and as the BrowserView2 callback target, passing
 * WebView events to the fragment-facing BrowserView, to the WebBrowser and its tab manager, or to
 * a delegate built by BrowserModule. Events that need a decision (URL overrides, errors, popups,
 * HTTP auth, geolocation, JS dialogs, context menus) go to the delegate together with tab indexes,
 * the tab manager and the fragment's resumed state. The delegate answers by calling the
 * BrowserView2 methods here, such as showHttpAuthDialog or showTextContextMenu. Link and image
 * lookups from the context menu return asynchronously as handler messages, which ListenerHandler
 * sends back to the delegate.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Message
import android.provider.ContactsContract
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.lang.ref.WeakReference
import jp.co.weltalin.android.commonbrowser.BaseWebChromeClient
import jp.co.weltalin.android.commonbrowser.PermissionCallback
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.commonbrowser.ActionModeWebView
import jp.co.weltalin.android.commonbrowser.util.UrlUtil
import jp.co.weltalin.android.yjtop2.utils.ToastUtil
import jp.co.weltalin.android.commonbrowser.util.ClipboardUtil
import jp.co.weltalin.android.commonbrowser.util.DownloadHandler
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.browser.BrowserLoginService
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient
import jp.co.weltalin.android.yjtop.common.ContextMenuHolder
import jp.co.weltalin.android.yjtop.domain.search.SearchUrlBuilder
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.favorites.FavoritesActivity
import jp.co.weltalin.android.yjtop.kisekae.KisekaeThemeDownloadActivity
import jp.co.weltalin.android.yjtop.others.BarcodeReaderActivity
import jp.co.weltalin.android.yjtop.others.OthersActivity
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.servicelogger.event.BrowserLogs
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.toollist.ToolListActivity
import jp.co.weltalin.android.yjtop.common.WebViewHolder
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.search.Category

/**
 * browserLoginService and module are read only while the properties below are initialised; neither
 * is kept as a property.
 */
class BrowserWebViewListener(
    private val browser: WebBrowser,
    private val activityConnector: BrowserActivityConnector,
    private val fragmentConnector: BrowserView,
    private val context: Context,
    browserLoginService: BrowserLoginService,
    module: BrowserModule
) : BaseWebChromeClient(), BrowserView2 {

    /**
     * Holds the listener only weakly, so a queued message does not keep the listener or its
     * Context alive; once the listener has been collected, its messages are dropped.
     */
    class ListenerHandler(
        listener: BrowserWebViewListener
    ) : Handler() {

        private val listenerRef: WeakReference<BrowserWebViewListener> = WeakReference(listener)

        override fun handleMessage(msg: Message) {
            listenerRef.get()?.apply {
                // Each message goes to the delegate together with the browser's tab manager, which
                // is read again at delivery time.
                getWebViewDelegate().handleMessage(msg, browser.tabManager())
            }
        }
    }

    /**
     * Declared first, so the delegate receives `this` while tabManager, settings,
     * actionModeCallbackFactory, handler and tracker are still unset; the delegate must not call
     * back into this object during createWebViewDelegate.
     */
    private val webViewDelegate: BrowserWebViewListener2 =
        module.createWebViewDelegate(this, browser, ConnectorFactory(context), browserLoginService)
    /**
     * Captured once at construction; most methods below call browser.tabManager() again each time
     * instead.
     */
    private val tabManager = browser.tabManager()
    private val settings = module.settings
    private val actionModeCallbackFactory = module.actionModeCallbackFactory
    /**
     * Built by the module for this listener; requestNodeHrefFocus takes messages from it, so href
     * results arrive through this handler.
     */
    private val handler = module.getHandler(this)
    private val tracker = module.tracker

    companion object

    /**
     * Copies the given text to the clipboard; returning false leaves the click unconsumed, so
     * normal menu handling still follows.
     */
    private inner class CopyTextClickListener(
        private val text: CharSequence
    ) : MenuItem.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            ClipboardUtil.copy(context, text.toString())
            return false
        }

    }

    fun getWebViewDelegate(): BrowserWebViewListener2 {
        return webViewDelegate
    }

    override fun onPageStarted(url: String) {
        fragmentConnector.showProgressBar()
    }

    /**
     * Shows the raw URL, unlike onPageUpdated, which shortens it with UrlUtil.toDisplayUrl.
     */
    override fun onPageCommitted(tabId: Long, url: String) {
        tabManager.markActive(tabId)
        fragmentConnector.getNavibar()?.showTitle(url)
    }

    override fun onUrlLoaded(tabId: Long, url: String) {
        fragmentConnector.onPageFinished(tabId, url)
        tabManager.markLoaded(tabId)
    }

    /**
     * Reads the URL from the WebView rather than from the url parameter; when the WebView reports
     * none, the tab, URL and title are left unchanged.
     */
    override fun onPageUpdated(tabId: Long, view: WebView, url: String, isReload: Boolean) {
        val updatedUrl = view.url
        if (updatedUrl.isNullOrEmpty()) {
            return
        }

        fragmentConnector.onTabChanged(tabId)
        fragmentConnector.onLoadUrl(updatedUrl)
        // The second argument is true except on large screens, so the shortened display form is
        // used only on smaller screens.
        fragmentConnector.getNavibar()?.showTitle(UrlUtil.toDisplayUrl(updatedUrl, !settings.isLargeScreen))
    }

    override fun onTabCleared(tabId: Long) {
        fragmentConnector.removeAllWebViews()
    }

    override fun onPageReset() {
        fragmentConnector.updateErrorView(TabStatusHolder.TabLoadState.DONE)
    }

    override fun onTabSwitched(tabId: Long) {
        fragmentConnector.onTabSelected(tabId)
    }

    /**
     * If removeTab throws IndexOutOfBoundsException for the looked-up index, the call does
     * nothing.
     */
    override fun onTabRemoved(tabId: Long) {
        val index = browser.indexOfTab(tabId)
        try {
            browser.removeTab(index)
        } catch (e: IndexOutOfBoundsException) {
            // No-op
        }
    }

    override fun onNavigate(tabId: Long, url: String) {
        fragmentConnector.onPageStarted(tabId, url)
    }

    override fun onWebTap() {
        fragmentConnector.setSearchBoxVisible(true)
    }

    override fun onStreamCategoryChanged(streamCategory: StreamCategory?) {
        fragmentConnector.onStreamCategorySelected(streamCategory)
    }

    /**
     * The id arrives as a string: "12" selects the tab with id 12L, while null or a non-numeric
     * value such as "abc" is ignored.
     */
    override fun onTabFocused(tabId: String?) {
        tabId?.toLongOrNull()?.let { browser.selectTab(browser.indexOfTab(it)) }
    }

    override fun onCategorySelected(category: Category) {
        fragmentConnector.selectCategory(category)
        // A web search's results show the category tabs (onNonWebCategory hides them on other pages).
        if (category == Category.WEB) fragmentConnector.showVerticalTab()
    }

    override fun onTabResumed() = browser.onResume()
    override fun onTabPaused() = browser.onPause()
    override fun onTabDetached() = browser.suspendWebViews()
    override fun onFrameOpened(fr: String) = fragmentConnector.startSearch(fr)
    override fun onOpenUrlInNewTab(url: String) = browser.openNewTab(url)
    override fun close() = activityConnector.close()
    /**
     * Only the content, service and article ids and the video flag are forwarded; the url
     * parameter is not used, and "browser" is passed as the source.
     */
    override fun onArticleOpened(
        contentId: String,
        serviceId: String,
        articleId: String,
        isVideo: Boolean,
        url: String?
    ) = fragmentConnector.getFragment().startActivity(
        ArticleDetailActivity.createIntent(context, contentId, serviceId, articleId, "browser", isVideo, null)
    )

    /**
     * Falls back to INTERNAL when the fragment reports no origin.
     */
    override fun getBrowserOrigin(): BrowserConsts.From = fragmentConnector.getFrom() ?: BrowserConsts.From.INTERNAL

    override fun onActivityResume() {
        browser.onResume()
    }

    override fun onTabLoadError(tabId: Long, errorCode: Int, requestUrl: String) {
        fragmentConnector.onReceivedError(tabId, errorCode, requestUrl)
    }

    /**
     * Pull-to-refresh stops once progress passes 80: a value of 81 stops it, but 80 does not.
     */
    override fun onProgressUpdated(tabId: Long, newProgress: Int) {
        fragmentConnector.setProgressBar(newProgress)
        if (newProgress > 80) {
            fragmentConnector.stopRefreshing()
        }
    }

    /**
     * Wraps the WebView in a holder and hands the delegate the fragment connector and the tab
     * manager, so it can update both.
     */
    override fun onPageStart(
        tabId: Long,
        webView: WebView,
        url: String?
    ) {
        webViewDelegate.onPageStarted(
            tabId,
            WebViewHolder(webView),
            url,
            fragmentConnector,
            browser.tabManager()
        )
    }

    override fun onPageLoadFinished() = fragmentConnector.stopRefreshing()
    /**
     * The delegate's verdict is returned as is; when the request or error is missing, the matching
     * arguments are passed as null.
     */
    override fun onReceivedResourceError(tabId: Long, request: WebResourceRequest?, error: WebResourceError?): Boolean {
        return webViewDelegate.shouldIgnoreError(
            tabId,
            request?.isForMainFrame,
            request?.url?.toString(),
            error?.errorCode
        )
    }

    override fun onHttpError(tabId: Long, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        webViewDelegate.onReceivedHttpError(
            request?.isForMainFrame,
            request?.url?.toString(),
            errorResponse?.statusCode
        )
    }
    /**
     * The description is not forwarded; only the code and the failing URL reach the fragment.
     */
    override fun onReceivedError(tabId: Long, errCode: Int, description: String?, failingUrl: String?) {
        fragmentConnector.onReceivedError(tabId, errCode, failingUrl)
    }

    override fun onLoadError(errorStatusCode: Int, requestUrl: String) =
        fragmentConnector.onReceivedHttpError(errorStatusCode, requestUrl)

    /**
     * The elvis to Unit keeps the return type Unit when there is no navibar.
     */
    override fun onUrlChanged(url: String) = fragmentConnector.getNavibar()?.showTitle(url) ?: Unit
    override fun onSearchUrl(url: String) = fragmentConnector.onLoadUrl(url)
    override fun loadUrl(url: String) {
        browser.loadUrl(url)
    }

    /**
     * A null request becomes a null URL before reaching shouldOverrideUrlLoading.
     */
    override fun shouldOverrideRequest(tabId: Long, request: WebResourceRequest?): Boolean {
        return shouldOverrideUrlLoading(tabId, request?.url?.toString())
    }

    /**
     * The delegate decides from the target URL, the browser's current URL and whether back
     * navigation is possible; the tabId does not select which tab's URL is used.
     */
    override fun shouldOverrideUrlLoading(tabId: Long, url: String?): Boolean {
        return webViewDelegate.shouldOverrideUrlLoading(
            tabId,
            url,
            browser.getCurrentUrl(),
            browser.canGoBack()
        )
    }

    /**
     * UrlHandleException from the browser's UrlHandler is passed on to the caller.
     */
    @Throws(UrlHandler.UrlHandleException::class)
    override fun handleUrl(tabId: Long, url: String, currentUrl: String?): Boolean =
        browser.urlHandler.handleUrl(url, tabId, currentUrl)

    override fun onUrlSelected(url: String) = fragmentConnector.openUrl(url)


    override fun openUrl(url: String) {
        browser.loadUrl(url)
    }

    /**
     * Adds the caller's tag as the "from" extra; if no app can handle the URI, a toast is shown
     * instead of letting the exception escape.
     */
    override fun openExternalUri(uri: Uri, from: String) {
        try {
            fragmentConnector.getFragment().startActivity(Intent(Intent.ACTION_VIEW, uri).putExtra("from", from))
        } catch (e: ActivityNotFoundException) {
            ToastUtil.showApiRequestError(context, R.string.no_application_to_open_file)
        }
    }

    override fun reload() {
        browser.reload()
    }

    override fun onDownloadRequested(tabId: Long, url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        fragmentConnector.onDownloadStart(tabId, url, userAgent, contentDisposition, mimeType, contentLength)
    }

    /**
     * Returns true only while the host activity exists and has requested
     * SCREEN_ORIENTATION_SENSOR; a detached fragment returns false.
     */
    override fun isFullscreen(): Boolean = fragmentConnector.getFragment().activity?.requestedOrientation == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
    override fun setSearchBarText(text: String?) {
        // The title is cleared with null before the new text is shown; a null text leaves it
        // empty.
        fragmentConnector.getNavibar()?.apply {
            showTitle(null)
            showTitle(text)
        }
    }

    override fun goBack() {
        fragmentConnector.goBack()
    }

    override fun onToolbarReset() {
        fragmentConnector.showToolbar()
    }

    override fun showToolbar() {
        fragmentConnector.showToolbar()
    }

    /**
     * Does nothing when the holder's WebView is gone.
     */
    override fun focusWebView(webView: WebViewHolder) {
        webView.webView?.requestFocus(View.FOCUS_DOWN)
    }

    /**
     * Clears the four view tags on the tab manager's current view; does nothing when there is no
     * current view.
     */
    override fun clearViewTags() {
        browser.tabManager().getCurrentView()?.apply {
            setTag(R.id.node_focus, null)
            setTag(R.id.node_menu, null)
            setTag(R.id.menu_first, null)
            setTag(R.id.menu_second, null)
        }
    }

    override fun onShowCustomView(tabId: Long, view: View, callback: WebChromeClient.CustomViewCallback) {
        fragmentConnector.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        fragmentConnector.onHideCustomView()
    }

    override fun enableNavigation() {
        fragmentConnector.setToolbarButtonEnabled(true)
    }

    /**
     * Each group id belongs to R.menu.browser_web_view, which inflateContextMenu inflates; each
     * flag shows or hides its whole group.
     */
    override fun setContextMenuGroupsVisible(
        menu: ContextMenuHolder,
        telVisible: Boolean,
        imageVisible: Boolean,
        textLinkVisible: Boolean,
        mailVisible: Boolean,
        geoVisible: Boolean,
        textVisible: Boolean
    ) {
        menu.menu.apply {
            setGroupVisible(R.id.group_tel, telVisible)
            setGroupVisible(R.id.group_image_context_menu, imageVisible)
            setGroupVisible(R.id.group_text_link, textLinkVisible)
            setGroupVisible(R.id.group_mail, mailVisible)
            setGroupVisible(R.id.group_geo, geoVisible)
            setGroupVisible(R.id.group_text, textVisible)
        }
    }

    /**
     * Does not reload the page; it only passes the current URL to the fragment's onLoadUrl, and
     * does nothing when there is no current URL.
     */
    override fun refreshPage() {
        browser.getCurrentUrl()?.also {
            fragmentConnector.onLoadUrl(it)
        }
    }

    /**
     * The tab is reported first, then the URL is opened if present, then the navibar shows the
     * search text, which can be null.
     */
    override fun onSearchSubmitted(tabId: Long, url: String?, searchBarText: String?) {
        fragmentConnector.onTabChanged(tabId)
        url?.let { fragmentConnector.openUrl(it) }
        fragmentConnector.getNavibar()?.showTitle(searchBarText)
    }

    override fun isPageLoading(): Boolean = browser.isLoading()

    /**
     * The favicon is not used; a null view is still wrapped, and the fragment's resumed state goes
     * with it.
     */
    override fun onPageFinished(tabId: Long, view: WebView?, url: String?, favicon: Bitmap?) {
        webViewDelegate.onPageFinished(
            tabId,
            WebViewHolder(view),
            url,
            fragmentConnector.isFragmentResumed()
        )
    }

    /**
     * Every client-certificate request is cancelled, so no certificate is ever supplied.
     */
    override fun cancelClientCertRequest(tabId: Long, request: ClientCertRequest?) {
        request?.cancel()
    }

    /**
     * The fragment receives the SslErrorHandler itself, so it decides whether to proceed or
     * cancel.
     */
    override fun onReceivedSslError(tabId: Long, handler: SslErrorHandler, error: SslError?) {
        fragmentConnector.showSslError(handler, error)
    }

    override fun onReceivedTitle(tabId: Long, title: String?) {
        fragmentConnector.getNavibar()?.showTitle(title)
    }

    /**
     * Stored credentials for the host and realm come from the WebView; with a null view they are
     * null. showHttpAuthDialog, proceedHttpAuth and cancelHttpAuth below are the BrowserView2
     * methods that answer the handler.
     */
    override fun onReceivedHttpAuth(tabId: Long, view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        val index = browser.indexOfTab(tabId)
        webViewDelegate.onReceivedHttpAuthRequest(
            index,
            browser.tabManager(),
            WebViewHolder(view),
            handler,
            host,
            realm,
            view?.getHttpAuthUsernamePassword(host, realm)
        )
    }

    /**
     * If the holder's WebView is gone, no dialog is shown and the handler is not answered here.
     */
    override fun showHttpAuthDialog(
        webView: WebViewHolder,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?,
        userName: String?,
        userPassword: String?
    ) {
        webView.webView?.also {
            fragmentConnector.showHttpAuthenticationDialog(it, handler, host, realm, userName, userPassword)
        }
    }

    override fun proceedHttpAuth(handler: HttpAuthHandler, userName: String, userPassword: String) {
        handler.proceed(userName, userPassword)
    }

    override fun cancelHttpAuth(handler: HttpAuthHandler) {
        handler.cancel()
    }

    /**
     * Returning false tells WebView that no window was created. The order is: reject a missing
     * message, mark the opener active, refuse when the tab limit is reached (resetting the error
     * view), then open a blank tab and give its WebView to the transport.
     */
    override fun onCreateWindow(tabId: Long, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        resultMsg ?: return false
        tabManager.markActive(tabId)
        if (webViewDelegate.isTabLimitReached(browser.tabManager().getTabCount())) {
            onPageReset()
            return false
        }
        // The new window is a new tab shown over the opener, whose web view the message carries.
        val transport = resultMsg.obj as? WebView.WebViewTransport ?: return false
        // getCurrentTab is read right after this call, so the blank tab must become the current
        // tab here.
        browser.openNewTab("about:blank")
        // If no current tab or WebView is found, false is returned, but the blank tab opened above
        // stays open.
        transport.webView = browser.tabManager().getCurrentTab()?.webView ?: return false
        // Sending the message lets WebView load the popup into the WebView placed in the
        // transport.
        resultMsg.sendToTarget()
        return true
    }

    /**
     * Every permission request is denied, whatever the permissions or kind.
     */
    override fun onPermissionRequest(tabId: Long, callback: PermissionCallback, permissions: Array<String>?, kind: Int) =
        callback.onDenied()

    /**
     * The delegate receives the tab's index; onGeolocationPermissionsShowPrompt below is the
     * BrowserView2 method that passes a prompt on to the fragment.
     */
    override fun onGeolocationRequest(tabId: Long, origin: String?, callback: GeolocationPermissions.Callback?) {
        val tabIndex = browser.indexOfTab(tabId)
        webViewDelegate.onGeolocationPermissionsShowPrompt(origin, callback, tabIndex, browser.tabManager())
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        fragmentConnector.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    /**
     * The upload listener is registered before any chooser starts, so a result can reach it. If
     * the first intent has no handler, the default openable intent is tried; a toast appears only
     * when that also fails. If openFileChooserIntent is null, nothing is launched.
     */
    override fun onShowFileChooser(
        tabId: Long,
        fileUploadListener: FileUploadHelper.FileUploadCallback?,
        openFileChooserIntent: Intent?,
        defaultOpenableIntent: Intent?
    ) {
        fileUploadListener?.also {
            fragmentConnector.setFileUploadListener(it)
        }

        openFileChooserIntent?.also {
            try {
                fragmentConnector.startFileChooser(it)
            } catch (e: ActivityNotFoundException) {
                // Fall back to the default openable intent
                defaultOpenableIntent?.also { defaultIntent ->
                    try {
                        fragmentConnector.startFileChooser(defaultIntent)
                    } catch (fallbackError: ActivityNotFoundException) {
                        ToastUtil.showApiRequestError(context, R.string.no_application_to_open_file)
                    }
                }
            }
        }
    }

    /**
     * The message carries 1101 as what, the menu item id as arg1 and the tab id as obj. WebView
     * puts the url, title and src strings of the tapped element into the message data and sends it
     * to the module's handler.
     */
    private fun requestNodeHrefFocus(webView: WebView?, tabId: Long, menuId: Int) {
        // Discard callback if WebView has gone.
        webView ?: return

        val msg = handler.obtainMessage(
            1101,
            menuId,
            0,
            tabId
        )
        webView.requestFocusNodeHref(msg)
    }

    /**
     * A view that is not a WebView gives an empty holder; the context menu counts as enabled when
     * the fragment has no page client.
     */
    override fun onCreateContextMenu(tabId: Long, menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        webViewDelegate.onCreateContextMenu(
            tabId,
            ContextMenuHolder(menu),
            WebViewHolder(v as? WebView),
            fragmentConnector.isFragmentResumed(),
            browser.indexOfTab(tabId),
            browser.tabManager(),
            fragmentConnector.getPageClient()?.isContextMenuEnabled() ?: true
        )
    }

    /**
     * Wraps the base alert handling so it can be passed to the delegate as a function.
     */
    private fun callSuperOnJsAlert(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsAlert(tabId, url, message, result)
    }

    /**
     * The delegate gets both the base handling and an action that cancels the result, and returns
     * the value WebView receives; true means the app takes charge of the alert and must answer the
     * result.
     */
    override fun onJsAlert(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return webViewDelegate.onBackPressed(
            fragmentConnector.isFragmentResumed(),
            browser.indexOfTab(tabId),
            browser.tabManager(),
            { callSuperOnJsAlert(tabId, url, message, result) },
            JsAlertCancelAction(result)
        )
    }

    /**
     * Wraps the base confirm handling as a function for the delegate.
     */
    private fun callSuperOnJsConfirm(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsConfirm(tabId, url, message, result)
    }

    /**
     * Same flow as onJsAlert, with the base confirm handling and a cancel action for its result.
     */
    override fun onJsConfirm(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return webViewDelegate.onBackPressed(
            fragmentConnector.isFragmentResumed(),
            browser.indexOfTab(tabId),
            browser.tabManager(),
            { callSuperOnJsConfirm(tabId, url, message, result) },
            JsConfirmCancelAction(result)
        )
    }

    /**
     * Wraps the base before-unload handling as a function for the delegate.
     */
    private fun callSuperOnJsBeforeUnload(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsBeforeUnload(tabId, url, message, result)
    }

    /**
     * Same flow as onJsAlert, applied to the page's before-unload dialog.
     */
    override fun onJsBeforeUnload(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return webViewDelegate.onBackPressed(
                fragmentConnector.isFragmentResumed(),
                browser.indexOfTab(tabId),
                browser.tabManager(),
                { callSuperOnJsBeforeUnload(tabId, url, message, result) },
                JsBeforeUnloadCancelAction(result)
        )
    }

    /**
     * Wraps the base prompt handling, including its default value, as a function for the delegate.
     */
    private fun callSuperOnJsPrompt(tabId: Long, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        return super.onJsPrompt(tabId, url, message, defaultValue, result)
    }

    /**
     * Same flow as onJsAlert; the cancel action cancels the prompt result.
     */
    override fun onJsPrompt(tabId: Long, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        return webViewDelegate.onBackPressed(
            fragmentConnector.isFragmentResumed(),
            browser.indexOfTab(tabId),
            browser.tabManager(),
            { callSuperOnJsPrompt(tabId, url, message, defaultValue, result) },
            JsPromptCancelAction(result)
        )
    }

    /**
     * Each listener returns false, so the click is not consumed. The search and extract items pass
     * their own item id as arg1 of the href message, which tells the handler which item was
     * chosen; download and web search use extra directly.
     */
    override fun showTextContextMenu(menu: ContextMenuHolder, extra: String, title: String, webView: WebViewHolder, tabId: Long) {
        menu.menu.apply {
            setHeaderTitle(title)
            findItem(R.id.menu_search).setOnMenuItemClickListener { item ->
                requestNodeHrefFocus(webView.webView, tabId, item.itemId)
                ServiceLogger2.log(BrowserLogs.Events.fromAction("context_menu", "search"))
                false
            }
            findItem(R.id.menu_extract).setOnMenuItemClickListener { item ->
                requestNodeHrefFocus(webView.webView, tabId, item.itemId)
                ServiceLogger2.log(BrowserLogs.Events.fromAction("context_menu", "extract"))
                false
            }
            findItem(R.id.menu_extract_machine).setOnMenuItemClickListener { item ->
                requestNodeHrefFocus(webView.webView, tabId, item.itemId)
                ServiceLogger2.log(BrowserLogs.Events.fromAction("context_menu", "extract_machine"))
                false
            }
            findItem(R.id.menu_download).setOnMenuItemClickListener {
                fragmentConnector.onDownloadRequested(extra, null, null, null, DownloadHandler())
                ServiceLogger2.log(BrowserLogs.Events.fromAction("context_menu", "download"))
                false
            }
            findItem(R.id.menu_yahoo).setOnMenuItemClickListener {
                // Builds a web search URL with extra as the query and opens it in the browser.
                fragmentConnector.openUrl(SearchUrlBuilder().baseUrl(AppUrls.searchUrl()).query(extra).build())
                ServiceLogger2.log(BrowserLogs.Events.fromAction("context_menu", "search_web"))
                false
            }
        }
    }

    /**
     * An intent set on the item inside an unconsumed click is started by the menu, unless the
     * host's menu callback consumes the click first.
     */
    override fun showLinkContextMenu(menu: ContextMenuHolder, extra: String, title: String, uri: Uri) {
        menu.menu.apply {
            setHeaderTitle(title)
            findItem(R.id.menu_open_new_tab).setOnMenuItemClickListener { item ->
                item.intent = Intent(Intent.ACTION_VIEW, uri)
                false
            }
            findItem(R.id.menu_dial).setOnMenuItemClickListener { item ->
                val intent = Intent(Intent.ACTION_INSERT_OR_EDIT)
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, title)
                intent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
                item.intent = intent
                false
            }
            findItem(R.id.menu_extract_link).setOnMenuItemClickListener(
                CopyTextClickListener(extra)
            )
        }
    }

    /**
     * Opening the image launches a VIEW intent for uri; copying puts extra on the clipboard.
     */
    override fun showImageContextMenu(menu: ContextMenuHolder, extra: String, title: String, uri: Uri) {
        menu.menu.apply {
            setHeaderTitle(title)
            findItem(R.id.menu_open_image).setOnMenuItemClickListener { item ->
                item.intent = Intent(Intent.ACTION_VIEW, uri)
                false
            }
            findItem(R.id.menu_extract_image).setOnMenuItemClickListener(
                CopyTextClickListener(extra)
            )
        }
    }

    /**
     * When uri is null, no intent is set, so choosing the item launches nothing.
     */
    override fun showTelContextMenu(menu: ContextMenuHolder, extra: String, title: String, uri: Uri?) {
        menu.menu.apply {
            setHeaderTitle(title)
            findItem(R.id.menu_tel).setOnMenuItemClickListener { item ->
                if (uri != null) {
                    item.intent = Intent(Intent.ACTION_VIEW, uri)
                }
                false
            }
            findItem(R.id.menu_extract_tel).setOnMenuItemClickListener(
                CopyTextClickListener(extra)
            )
        }
    }

    /**
     * Only an ActionModeWebView receives the factory; any other view, or a missing one, is left
     * unchanged.
     */
    override fun attachActionModeCallback(webView: WebViewHolder) {
        (webView.webView as? ActionModeWebView)?.setActionModeCallbackFactory(actionModeCallbackFactory)
    }

    /**
     * Removes every child of the WebView's parent, not just the WebView, and then suspends the
     * browser's WebViews.
     */
    override fun detachWebView(webView: WebViewHolder) {
        (webView.webView?.parent as? ViewGroup)?.run {
            removeAllViews()
        }
        browser.suspendWebViews()
    }

    override fun copyUrl(url: String) {
        ClipboardUtil.copy(context, url)
    }

    override fun onActivityStart() = browser.onResume()
    override fun onActivityStop() = browser.onPause()
    override fun onActivityPause() = browser.onPause()
    override fun onActivityDestroy() = browser.destroy()

    override fun updatePageUrl(url: String) {
        fragmentConnector.getNavibar()?.showTitle(url)
    }

    /**
     * When the fragment has no page client, a new empty BrowserPageClient subclass is returned, so
     * callers never get null.
     */
    override fun getCurrentPageClient(): BrowserPageClient = fragmentConnector.getPageClient() ?: object : BrowserPageClient() {}

    /**
     * The fragment is told about the URL before the browser loads it.
     */
    override fun trackAndLoadUrl(url: String) {
        fragmentConnector.onLoadUrl(url)
        loadUrl(url)
    }

    override fun inflateContextMenu(menu: ContextMenuHolder) {
        // Inflates the groups that setContextMenuGroupsVisible later shows or hides.
        fragmentConnector.getFragment().requireActivity().menuInflater
            .inflate(R.menu.browser_web_view, menu.menu)
    }

    /**
     * Read again on each use; requireActivity throws IllegalStateException when the fragment has
     * no activity.
     */
    private val activity get() = fragmentConnector.getFragment().requireActivity()

    override fun attachWebView(webView: WebViewHolder) = attachActionModeCallback(webView)
    override fun canOpenExternalBrowser(): Boolean = fragmentConnector.isChromeAvailable()
    override fun openExternalBrowser(url: String) = fragmentConnector.openInChrome(url)
    override fun showExternalBrowserError() = fragmentConnector.showChromeDisabledDialog(true)
    /** The screen shows no top page of its own. */
    override fun isTopPageVisible(): Boolean = false
    override fun onTopPageLoaded(url: String) = fragmentConnector.onLoadUrl(url)
    override fun showTabLimitReached() = ToastUtil.showApiRequestError(context, R.string.window_list_add_error)
    override fun onTabPageStarted(tabId: Long, url: String?, currentUrl: String?) = fragmentConnector.onPageStarted(tabId, url)
    override fun onTabPageFinished(tabId: Long, url: String) = fragmentConnector.onPageFinished(tabId, url)
    override fun onWebViewPageFinished(webView: WebViewHolder) = fragmentConnector.stopRefreshing()
    override fun onNonWebCategory() = fragmentConnector.hideVerticalTab()
    override fun showPushPromotion(url: String) = fragmentConnector.showSportsOptinDialog(url)
    /**
     * Starts login with request code 1, so the fragment's result handling must match that code.
     */
    override fun showLogin() = fragmentConnector.startLoginForResult(1)
    override fun openLogin(url: String) = fragmentConnector.loginWithRedirect(url)
    override fun onLogout() = fragmentConnector.logout()
    /**
     * The elvis to Unit keeps the return type Unit when there is no page client.
     */
    override fun onLoginStateChanged() = fragmentConnector.getPageClient()?.onLoginStateChanged(true) ?: Unit
    override fun openKisekae(url: String) = KisekaeThemeDownloadActivity.start(activity, url, "browser", false)
    /**
     * The screen argument is not used; the current page client, or its empty fallback, handles the
     * URI.
     */
    override fun openPageScheme(uri: Uri, screen: String) = getCurrentPageClient().handleScheme(uri)
    override fun openTarget(target: String?) {
        target?.let { browser.loadUrl(it) }
    }
    /**
     * A null category finishes the activity with back; any other category is shown in the stream.
     */
    override fun showHome(streamCategory: StreamCategory?) =
        if (streamCategory == null) activityConnector.finishWithBack() else activityConnector.showStreamCategory(streamCategory)
    /**
     * If StreamCategory.from returns null for the tag, this ends in finishWithBack.
     */
    override fun showStreamTab(tag: String?) = showHome(StreamCategory.from(tag))
    override fun showToolList() = activity.startActivity(ToolListActivity.createIntent(activity))
    override fun showMenu() = activity.startActivity(OthersActivity.createIntent(activity))
    override fun showScanner() = BarcodeReaderActivity.start(activity)
    override fun showSearchHistory() = fragmentConnector.startSearch("browser")
    override fun showBookmarks() = FavoritesActivity.start(activity)
    override fun showNotificationSettings() = fragmentConnector.openNotificationSettings()
    override fun showLocationSettings() = fragmentConnector.openLocationRegistered()
    override fun showThemeSettings() = activity.startActivity(Intent(activity, SettingActivity::class.java))
    override fun showAstrologySetting() = fragmentConnector.openFortuneSetting()
    override fun openSettingsArea() = fragmentConnector.openRegionCodeSetting()
}
