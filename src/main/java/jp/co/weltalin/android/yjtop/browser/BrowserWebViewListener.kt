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
import webclient.BaseWebChromeClient
import webclient.PermissionCallback
import webclient.ActionModeCallbackFactory
import tab.TabManager
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import webbrowser.WebBrowser
import actionmode.ActionModeWebView
import url.UrlUtil
import toast.ToastUtil
import filechooser.FileChooser
import jp.co.weltalin.android.commonbrowser.AppTabsState
import jp.co.weltalin.android.commonbrowser.util.ClipboardUtil
import jp.co.weltalin.android.commonbrowser.util.DownloadHandler
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.browser.BrowserLoginService
import jp.co.weltalin.android.yjtop.browser.page.PageClient
import jp.co.weltalin.android.yjtop.common.ContextMenuHolder
import jp.co.weltalin.android.yjtop.common.WebViewHolder
import jp.co.weltalin.android.yjtop.common.ui.AdViewConfig
import jp.co.weltalin.android.yjtop.common.ui.AdViewConfigProvider
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.search.Category
import connector.ConnectorFactory

/**
 * WebChrome client for the browser's WebViews that also acts as the BrowserView2 the delegate
 * calls back into. Most callbacks forward to the activity or fragment connector. Decisions about
 * URLs, dialogs, menus and new windows go to webViewDelegate.
 */
internal class BrowserWebViewListener(
    private val browser: WebBrowser,
    private val activityConnector: ActivityConnector,
    private val fragmentConnector: FragmentConnector,
    private val context: Context,
    browserLoginService: BrowserLoginService,
    module: BrowserModule
) : BaseWebChromeClient(), BrowserView2 {

    /**
     * Passes each message to the delegate along with the current tab state. The no-argument
     * Handler constructor binds to the Looper of the thread that creates it.
     */
    class ListenerHandler(
        listener: BrowserWebViewListener
    ) : Handler() {

        /**
         * Held weakly so a queued message does not keep the listener alive after its screen is
         * gone.
         */
        private val listenerRef: WeakReference<BrowserWebViewListener> = WeakReference(listener)

        override fun handleMessage(msg: Message) {
            // Messages arriving after the listener has been collected are dropped.
            listenerRef.get()?.apply {
                getWebViewDelegate().dispatchMessage(msg, browser.getAppTabsState())
            }
        }
    }

    /**
     * The delegate receives this object before the properties below are set, because Kotlin
     * initialises properties in declaration order. During creation it must not rely on tabManager,
     * settings, the action-mode factory, handler or tracker.
     */
    private val webViewDelegate: BrowserWebViewListener2 =
        module.createWebViewDelegate(this, browser, ConnectorFactory(context), browserLoginService)
    private val tabManager = module.tabManager
    private val settings = module.settings
    private val actionModeCallbackFactory = module.actionModeCallbackFactory
    /**
     * Messages for focused-node href requests are obtained from this handler.
     */
    private val handler = module.getHandler(this)
    private val tracker = module.tracker

    companion object

    /**
     * Copies the captured text to the clipboard when the item is clicked.
     */
    private inner class CopyTextClickListener(
        private val text: CharSequence
    ) : MenuItem.OnMenuItemClickListener {

        override fun onMenuItemClick(item: MenuItem): Boolean {
            ClipboardUtil.copyText(context, text)
            // Returning false leaves the click unconsumed, so the menu's normal handling of the
            // item still runs.
            return false
        }

    }

    fun getWebViewDelegate(): BrowserWebViewListener2 {
        return webViewDelegate
    }

    override fun onPageStarted(url: String) {
        fragmentConnector.notifyPageStarted()
    }

    override fun onPageCommitted(tabId: Long, url: String) {
        tabManager.markActive(tabId)
        browser.showUrl(url)
    }

    override fun onUrlLoaded(tabId: Long, url: String) {
        fragmentConnector.updateUrl(url)
        fragmentConnector.currentPageClient.url = url
        tabManager.markLoaded(tabId)
    }

    override fun onPageUpdated(tabId: Long, view: WebView, url: String, isReload: Boolean) {
        // Uses the URL the WebView reports, not the url argument. A null or empty value leaves the
        // tab count, URL and search bar untouched.
        val updatedUrl = view.url
        if (updatedUrl.isNullOrEmpty()) {
            return
        }

        fragmentConnector.toolbarFragment?.setTabCount(browser.getTabCount())
        fragmentConnector.updateUrl(updatedUrl)
        // The second argument is true only when the screen is not large.
        fragmentConnector.searchBarFragment?.setText(UrlUtil.toDisplayUrl(updatedUrl, !settings.isLargeScreen))
    }

    override fun onTabCleared(tabId: Long) {
        fragmentConnector.clearPage()
    }

    override fun onPageReset() {
        fragmentConnector.resetPage()
    }

    override fun onTabSwitched(tabId: Long) {
        fragmentConnector.onTabSwitched()
    }

    override fun onTabRemoved(tabId: Long) {
        val index = browser.indexOfTab(tabId)
        try {
            // An IndexOutOfBoundsException from removeTab is swallowed, so an index outside the
            // tab list leaves the tabs unchanged.
            browser.removeTab(index)
        } catch (e: IndexOutOfBoundsException) {
            // No-op
        }
    }

    override fun onNavigate(tabId: Long, url: String) {
        fragmentConnector.onNavigate(tabId, url)
    }

    override fun onWebTap() {
        fragmentConnector.trackEvent("web_tap")
    }

    override fun onStreamCategoryChanged(streamCategory: StreamCategory?) {
        fragmentConnector.setStreamCategory(streamCategory)
    }

    override fun onTabFocused(tabId: String?) {
        activityConnector.onTabFocused(tabId)
    }

    override fun onCategorySelected(category: Category) {
        fragmentConnector.selectCategory(category)
    }

    override fun onTabResumed() = activityConnector.onTabResumed()
    override fun onTabPaused() = activityConnector.onTabPaused()
    override fun onTabDetached() = activityConnector.onTabDetached()
    override fun onFrameOpened(fr: String) = activityConnector.onFrameOpened(fr)
    override fun onOpenUrlInNewTab(url: String) = activityConnector.openUrlInNewTab(url)
    override fun close() = activityConnector.close()
    override fun onArticleOpened(
        contentId: String,
        serviceId: String,
        articleId: String,
        isVideo: Boolean,
        url: String?
    ) = activityConnector.onArticleOpened(
        contentId,
        serviceId,
        articleId,
        isVideo,
        url
    )

    override fun getBrowserOrigin(): BrowserConsts.From = fragmentConnector.getBrowserOrigin()

    override fun onActivityResume() {
        activityConnector.onActivityResume()
    }

    override fun onTabLoadError(tabId: Long, errorCode: Int, requestUrl: String) {
        fragmentConnector.showLoadError(tabId, errorCode, requestUrl)
    }

    override fun onProgressUpdated(tabId: Long, newProgress: Int) {
        fragmentConnector.setProgress(newProgress)
        // Any value above 80 counts as complete. onProgressComplete can therefore fire on every
        // update from 81 to 100, several times in one load.
        if (newProgress > 80) {
            fragmentConnector.onProgressComplete()
        }
    }

    override fun onPageStart(
        tabId: Long,
        webView: WebView,
        url: String?
    ) {
        webViewDelegate.handlePageStart(
            tabId,
            WebViewHolder(webView),
            url,
            fragmentConnector,
            browser.getAppTabsState()
        )
    }

    override fun onPageLoadFinished() = fragmentConnector.onPageLoadFinished()
    override fun onReceivedResourceError(tabId: Long, request: WebResourceRequest?, error: WebResourceError?): Boolean {
        // A null request or error reaches the delegate as null fields. The delegate's answer is
        // returned unchanged.
        return webViewDelegate.handleResourceError(
            tabId,
            request?.isForMainFrame,
            request?.url?.toString(),
            error?.errorCode
        )
    }

    override fun onHttpError(tabId: Long, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        webViewDelegate.reportHttpError(
            request?.isForMainFrame,
            request?.url?.toString(),
            errorResponse?.statusCode
        )
    }
    override fun onReceivedError(tabId: Long, errCode: Int, description: String?, failingUrl: String?) {
        fragmentConnector.showLoadError(tabId, errCode, failingUrl)
    }

    override fun onLoadError(errorStatusCode: Int, requestUrl: String) =
        fragmentConnector.showHttpError(errorStatusCode, requestUrl)

    override fun onUrlChanged(url: String) = fragmentConnector.notifyUrlChanged(url)
    override fun onSearchUrl(url: String) = fragmentConnector.onSearchUrl(url)
    override fun loadUrl(url: String) {
        browser.loadUrl(url)
    }

    override fun shouldOverrideRequest(tabId: Long, request: WebResourceRequest?): Boolean {
        // A null request becomes a null URL for the URL-based overload.
        return shouldOverrideUrlLoading(tabId, request?.url?.toString())
    }

    override fun shouldOverrideUrlLoading(tabId: Long, url: String?): Boolean {
        // The decision uses the browser's current URL and back-stack state at the moment of the
        // call.
        return webViewDelegate.shouldOverride(
            tabId,
            url,
            browser.getCurrentUrl(),
            browser.canGoBack()
        )
    }

    /**
     * UrlHandleException from the URL handler propagates to the caller.
     */
    @Throws(UrlHandler.UrlHandleException::class)
    override fun handleUrl(tabId: Long, url: String, currentUrl: String?): Boolean =
        browser.urlHandler.handle(url, tabId, currentUrl)

    override fun onUrlSelected(url: String) = fragmentConnector.onUrlSelected(url)


    override fun openUrl(url: String) {
        browser.showUrl(url)
    }

    override fun openExternalUri(uri: Uri, from: String) {
        activityConnector.openExternalUri(uri, from)
    }

    override fun reload() {
        fragmentConnector.reload()
    }

    override fun onDownloadRequested(tabId: Long, url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {
        fragmentConnector.startDownload(tabId, url, userAgent, contentDisposition, mimeType, contentLength)
    }

    override fun isFullscreen(): Boolean = fragmentConnector.isFullscreen
    override fun setSearchBarText(text: String?) {
        // Clearing first makes the new text replace any earlier input. Nothing happens while no
        // search bar fragment exists.
        fragmentConnector.searchBarFragment?.apply {
            clearText()
            setText(text)
        }
    }

    override fun goBack() {
        fragmentConnector.goBack()
    }

    override fun onToolbarReset() {
        fragmentConnector.resetToolbar()
    }

    override fun showToolbar() {
        fragmentConnector.setToolbarVisible(true)
    }

    override fun focusWebView(webView: WebViewHolder) {
        webView.webView?.requestFocus(View.FOCUS_DOWN)
    }

    override fun clearViewTags() {
        // Resets the four view tags on the current tab's view. This is a no-op when there is no
        // current view.
        browser.getAppTabsState().currentView?.apply {
            setTag(R.id.node_focus, null)
            setTag(R.id.node_menu, null)
            setTag(R.id.menu_first, null)
            setTag(R.id.menu_second, null)
        }
    }

    override fun onShowCustomView(tabId: Long, view: View, callback: WebChromeClient.CustomViewCallback) {
        fragmentConnector.showCustomView(view, callback)
    }

    override fun enableNavigation() {
        fragmentConnector.setNavigationEnabled(true)
    }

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

    override fun refreshPage() {
        // Does nothing when the browser has no current URL. Otherwise the URL is also recorded as
        // pending on the page client.
        browser.getCurrentUrl()?.also {
            fragmentConnector.updateUrl(it)
            fragmentConnector.currentPageClient.pendingUrl = it
        }
    }

    override fun onSearchSubmitted(tabId: Long, url: String?, searchBarText: String?) {
        fragmentConnector.toolbarFragment?.setTabCount(browser.getTabCount())
        fragmentConnector.openSearchResult(tabId, url)
        fragmentConnector.searchBarFragment?.apply {
            expand()
            setText(searchBarText)
        }
    }

    override fun isPageLoading(): Boolean = fragmentConnector.isPageLoading

    override fun onFaviconReceived(tabId: Long, view: WebView?, url: String?, favicon: Bitmap?) {
        webViewDelegate.handleFavicon(
            tabId,
            WebViewHolder(view),
            url,
            fragmentConnector.isActive()
        )
    }

    override fun cancelClientCertRequest(tabId: Long, request: ClientCertRequest?) {
        // Every client certificate request is cancelled, so no certificate is ever supplied.
        request?.cancel()
    }

    override fun onReceivedSslError(tabId: Long, handler: SslErrorHandler, error: SslError?) {
        fragmentConnector.showSslError(handler, error)
    }

    override fun onReceivedTitle(tabId: Long, title: String?) {
        fragmentConnector.currentPageClient.title = title
    }

    override fun onReceivedHttpAuth(tabId: Long, view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        val index = browser.indexOfTab(tabId)
        webViewDelegate.handleHttpAuth(
            index,
            browser.getAppTabsState(),
            WebViewHolder(view),
            handler,
            host,
            realm,
            view?.getHttpAuthUsernamePassword(host, realm)
        )
    }

    override fun showHttpAuthDialog(
        webView: WebViewHolder,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?,
        userName: String?,
        userPassword: String?
    ) {
        // A holder without a WebView shows no dialog.
        webView.webView?.also {
            fragmentConnector.showHttpAuth(it, handler, host, realm, userName, userPassword)
        }
    }

    override fun proceedHttpAuth(handler: HttpAuthHandler, userName: String, userPassword: String) {
        handler.proceed(userName, userPassword)
    }

    override fun cancelHttpAuth(handler: HttpAuthHandler) {
        handler.cancel()
    }

    override fun onCreateWindow(tabId: Long, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        // Returning false tells WebView that no window was created. That happens on a null
        // resultMsg and when the tab limit is reached.
        resultMsg ?: return false
        // The opener tab is marked active even when the window is then refused.
        tabManager.markActive(tabId)
        if (webViewDelegate.isTabLimitReached(browser.getAppTabsState().getCount())) {
            // At the tab limit the page is reset and the request is declined.
            fragmentConnector.resetPage()
            return false
        }
        val (handled, appTab) = browser.resolveNewWindow(resultMsg)
        // resolveNewWindow must return non-null values here, or !! throws. openNewWindow runs only
        // when handled is true.
        return handled!! && webViewDelegate.openNewWindow(appTab!!)
    }

    override fun onPermissionRequest(tabId: Long, callback: PermissionCallback, permissions: Array<String>?, kind: Int) =
        fragmentConnector.handlePermissionRequest(callback, permissions, kind)

    override fun onGeolocationRequest(tabId: Long, origin: String?, callback: GeolocationPermissions.Callback?) {
        val tabIndex = browser.indexOfTab(tabId)
        webViewDelegate.showGeolocationPermission(origin, callback, tabIndex, browser.getAppTabsState())
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        fragmentConnector.requestGeolocationPermission(origin, callback)
    }

    override fun onShowFileChooser(
        tabId: Long,
        fileUploadListener: FileChooser.FileUploadListener?,
        openFileChooserIntent: Intent?,
        defaultOpenableIntent: Intent?
    ) {
        // The upload listener is registered before any launch so the chosen files can be delivered
        // to it.
        fileUploadListener?.also {
            fragmentConnector.setFileUploadListener(it)
        }

        // A null chooser intent launches nothing.
        openFileChooserIntent?.also {
            try {
                fragmentConnector.launchFileChooser(it)
            } catch (e: ActivityNotFoundException) {
                // Fall back to the default openable intent
                defaultOpenableIntent?.also { defaultIntent ->
                    try {
                        fragmentConnector.launchFileChooser(defaultIntent)
                    } catch (fallbackError: ActivityNotFoundException) {
                        ToastUtil.showToast(context, R.string.no_application_to_open_file)
                    }
                }
            }
        }
    }

    /**
     * WebView fills the message's data with the url, title and src of the focused node, then sends
     * it. arg1 carries the clicked menu item id and obj carries the tab id.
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

    override fun onCreateContextMenu(tabId: Long, menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        webViewDelegate.showContextMenu(
            tabId,
            ContextMenuHolder(menu),
            WebViewHolder(v as? WebView),
            fragmentConnector.isActive(),
            browser.indexOfTab(tabId),
            browser.getAppTabsState(),
            fragmentConnector.currentPageClient.hitTestType
        )
    }

    private fun callSuperOnJsAlert(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsAlert(tabId, url, message, result)
    }

    override fun onJsAlert(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        // The delegate picks between the default dialog handling in the lambda and the cancel
        // action. Confirm, beforeunload and prompt below follow the same pattern.
        return webViewDelegate.handleJsDialog(
            fragmentConnector.isActive(),
            browser.indexOfTab(tabId),
            browser.getAppTabsState(),
            { callSuperOnJsAlert(tabId, url, message, result) },
            JsAlertCancelAction(result)
        )
    }

    private fun callSuperOnJsConfirm(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsConfirm(tabId, url, message, result)
    }

    override fun onJsConfirm(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return webViewDelegate.handleJsDialog(
            fragmentConnector.isActive(),
            browser.indexOfTab(tabId),
            browser.getAppTabsState(),
            { callSuperOnJsConfirm(tabId, url, message, result) },
            JsConfirmCancelAction(result)
        )
    }

    private fun callSuperOnJsBeforeUnload(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return super.onJsBeforeUnload(tabId, url, message, result)
    }

    override fun onJsBeforeUnload(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean {
        return webViewDelegate.handleJsDialog(
                fragmentConnector.isActive(),
                browser.indexOfTab(tabId),
                browser.getAppTabsState(),
                { callSuperOnJsBeforeUnload(tabId, url, message, result) },
                JsBeforeUnloadCancelAction(result)
        )
    }

    private fun callSuperOnJsPrompt(tabId: Long, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        return super.onJsPrompt(tabId, url, message, defaultValue, result)
    }

    override fun onJsPrompt(tabId: Long, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        return webViewDelegate.handleJsDialog(
            fragmentConnector.isActive(),
            browser.indexOfTab(tabId),
            browser.getAppTabsState(),
            { callSuperOnJsPrompt(tabId, url, message, defaultValue, result) },
            JsPromptCancelAction(result)
        )
    }

    override fun showTextContextMenu(menu: ContextMenuHolder, extra: String, title: String, webView: WebViewHolder, tabId: Long) {
        // Every listener returns false, so the menu's default handling of the item still runs
        // afterwards.
        menu.menu.apply {
            setHeaderTitle(title)
            // The search and extract items first request the focused node's href, passing the item
            // id so the reply can be matched to the item.
            findItem(R.id.menu_search).setOnMenuItemClickListener { item ->
                requestNodeHrefFocus(webView.webView, tabId, item.itemId)
                fragmentConnector.onSearchMenuClicked()
                false
            }
            findItem(R.id.menu_extract).setOnMenuItemClickListener { item ->
                requestNodeHrefFocus(webView.webView, tabId, item.itemId)
                fragmentConnector.onExtractMenuClicked()
                false
            }
            findItem(R.id.menu_extract_machine).setOnMenuItemClickListener { item ->
                requestNodeHrefFocus(webView.webView, tabId, item.itemId)
                fragmentConnector.onExtractMachineMenuClicked()
                false
            }
            // Downloads the URL in extra with no user agent, content disposition or MIME type.
            findItem(R.id.menu_download).setOnMenuItemClickListener {
                fragmentConnector.downloadUrl(extra, null, null, null, DownloadHandler())
                fragmentConnector.onDownloadMenuClicked()
                false
            }
            findItem(R.id.menu_yahoo).setOnMenuItemClickListener {
                fragmentConnector.search(extra)
                fragmentConnector.onYahooMenuClicked()
                false
            }
        }
    }

    override fun showLinkContextMenu(menu: ContextMenuHolder, extra: String, title: String, uri: Uri) {
        menu.menu.apply {
            setHeaderTitle(title)
            // The intent set on the item during the click is started by the menu afterwards,
            // because the listener returns false.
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

    override fun attachActionModeCallback(webView: WebViewHolder) {
        (webView.webView as? ActionModeWebView)?.setActionModeCallbackFactory(actionModeCallbackFactory)
    }

    override fun detachWebView(webView: WebViewHolder) {
        (webView.webView?.parent as? ViewGroup)?.run {
            removeAllViews()
        }
        browser.detachCurrent()
    }

    override fun copyUrl(url: String) {
        ClipboardUtil.copyText(context, url)
    }

    override fun onActivityStart() = activityConnector.onActivityStart()
    override fun onActivityStop() = activityConnector.onActivityStop()
    override fun onActivityPause() = activityConnector.onActivityPause()
    override fun onActivityDestroy() = activityConnector.onActivityDestroy()

    override fun updatePageUrl(url: String) {
        fragmentConnector.updatePageUrl(url)
    }

    override fun getCurrentPageClient(): PageClient = fragmentConnector.currentPageClient

    override fun trackAndLoadUrl(url: String) {
        // The ad configuration for the URL is set before loading starts.
        AdViewConfigProvider.getInstance().setConfig(AdViewConfig.forUrl(url))
        loadUrl(url)
    }

    override fun inflateContextMenu(menu: ContextMenuHolder) {
        activityConnector.menuInflater
            .inflate(R.menu.browser_web_view, menu.menu)
    }
}
