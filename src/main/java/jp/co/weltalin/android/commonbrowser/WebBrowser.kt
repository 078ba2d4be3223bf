package jp.co.weltalin.android.commonbrowser

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.ContextMenu
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import jp.co.weltalin.android.yjtop.application.bookmark.BrowserHistoryService
import jp.co.weltalin.android.yjtop.browser.JsAlertCancelAction
import jp.co.weltalin.android.yjtop.browser.JsBeforeUnloadCancelAction
import jp.co.weltalin.android.yjtop.browser.JsConfirmCancelAction
import jp.co.weltalin.android.yjtop.browser.JsPromptCancelAction
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Manager
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.commonbrowser.util.UrlClassifier
import jp.co.weltalin.android.yjtop.domain.browser.util.UrlHandler

/**
 * The tabbed browser of the browser screen: one WebView per tab, the shown tab's WebView placed in
 * [container]. A link a page follows goes through [urlHandler] first: URLs for other apps open there
 * instead of loading in the tab.
 */
class WebBrowser(
    val context: Context,
    private var container: ViewGroup,
    private val tabManager: TabManager = TabManager()
) : CommonBrowser {

    private var nextId = 1L

    /** Told of each tab's page loads: start, progress, end and the main frame's errors. */
    interface WebViewListener {
        fun onPageStarted(tabId: Long, url: String?)
        fun onPageFinished(tabId: Long, url: String?)
        fun onProgressChanged(tabId: Long, progress: Int)
        fun onReceivedError(tabId: Long, errorCode: Int, failingUrl: String?)
        /** A link the page follows, before the browser's own handling: true when the screen took it. */
        fun handleUrl(tabId: Long, url: String): Boolean = false
        /** The main frame's HTTP error status. */
        fun onReceivedHttpError(tabId: Long, statusCode: Int, url: String) {}
        /** A long press on the tab's page: [menu] is filled from what was pressed. */
        fun onCreateContextMenu(tabId: Long, menu: ContextMenu, webView: WebView) {}
        fun onDownloadStart(tabId: Long, url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long) {}
        fun onGeolocationPermissionsShowPrompt(tabId: Long, origin: String?, callback: GeolocationPermissions.Callback?) {}
        fun onReceivedHttpAuthRequest(tabId: Long, webView: WebView, handler: HttpAuthHandler, host: String?, realm: String?) {}
        /** A page's full-screen view (a video), until [onHideCustomView]. */
        fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {}
        fun onHideCustomView() {}
        /** A page's file input: true when a chooser was opened, whose result goes to [filePathCallback]. */
        fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams): Boolean = false
        /** Each tab's web view, as the listener is set or the tab made: the listener gives its selection menu. */
        fun attachActionModeCallback(webView: ActionModeWebView) {}
        /** A page's JavaScript dialog: true when the screen answered it with [cancel], false to let the page show it. */
        fun onJsDialog(tabId: Long, cancel: () -> Unit): Boolean = false
    }

    private var webViewListener: WebViewListener? = null

    fun setWebViewListener(listener: WebViewListener?) {
        webViewListener = listener
        tabManager.tabs().forEach { (it.webView as? ActionModeWebView)?.let { webView -> listener?.attachActionModeCallback(webView) } }
    }

    val urlHandler = UrlHandler(this, UrlClassifier(context), context)

    fun isInitialized(): Boolean = tabManager.getTabCount() > 0

    fun tabManager(): TabManager = tabManager

    fun getTabController(): TabManager = tabManager

    /** Shows the shown tab in [container] from now on (the page's own container), instead of the one it had. */
    fun attachContainer(container: ViewGroup) {
        if (container === this.container) return
        this.container.removeAllViews()
        this.container = container
        tabManager.currentIndex().takeIf { it != -1 }?.let { selectTab(it) }
    }

    /** The page's [container] is going away: its web view leaves it. */
    fun detachContainer(container: ViewGroup) {
        if (container === this.container) container.removeAllViews()
    }

    /** Pauses the pages of every tab, their timers included, until [onResume]. */
    fun suspendWebViews() {
        tabManager.tabs().forEach { it.webView.onPause() }
        tabManager.getCurrentTab()?.webView?.pauseTimers()
    }

    fun getTabCount(): Int = tabManager.getTabCount()

    fun indexOfTab(tabId: Long): Int = tabManager.indexOf(tabId)

    private fun currentWebView(): WebView? = tabManager.getCurrentTab()?.webView

    /** Opens [url] in a new tab behind the shown one. */
    fun addTab(url: String): Tab.Entry {
        val webView = ActionModeWebView(context)
        webViewListener?.attachActionModeCallback(webView)
        val tab = Tab.Entry(nextId++, webView, tabManager.getCurrentTab()?.getId() ?: -1)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = try {
                webViewListener?.handleUrl(tab.getId(), request.url.toString()) == true ||
                    urlHandler.handleUrl(request.url.toString(), tab.getId(), view.url)
            } catch (e: UrlHandler.UrlHandleException) {
                false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                tab.loading = true
                webViewListener?.onPageStarted(tab.getId(), url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                tab.loading = false
                webViewListener?.onPageFinished(tab.getId(), url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) webViewListener?.onReceivedError(tab.getId(), error.errorCode, request.url.toString())
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                if (request.isForMainFrame) webViewListener?.onReceivedHttpError(tab.getId(), errorResponse.statusCode, request.url.toString())
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String?, realm: String?) {
                webViewListener?.onReceivedHttpAuthRequest(tab.getId(), view, handler, host, realm) ?: handler.cancel()
            }
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            webViewListener?.onDownloadStart(tab.getId(), url, userAgent, contentDisposition, mimeType, contentLength)
        }
        webView.setOnCreateContextMenuListener { menu, _, _ -> webViewListener?.onCreateContextMenu(tab.getId(), menu, webView) }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                webViewListener?.onProgressChanged(tab.getId(), newProgress)
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                webViewListener?.onGeolocationPermissionsShowPrompt(tab.getId(), origin, callback)
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                webViewListener?.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                webViewListener?.onHideCustomView()
            }

            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean =
                webViewListener?.onShowFileChooser(filePathCallback, params) ?: false

            override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult?) =
                webViewListener?.onJsDialog(tab.getId(), JsAlertCancelAction(result)) ?: false

            override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult?) =
                webViewListener?.onJsDialog(tab.getId(), JsConfirmCancelAction(result)) ?: false

            override fun onJsPrompt(view: WebView, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?) =
                webViewListener?.onJsDialog(tab.getId(), JsPromptCancelAction(result)) ?: false

            override fun onJsBeforeUnload(view: WebView, url: String?, message: String?, result: JsResult?) =
                webViewListener?.onJsDialog(tab.getId(), JsBeforeUnloadCancelAction(result)) ?: false
        }
        tabManager.add(tab)
        webView.loadUrl(url)
        return tab
    }

    /** Opens [url] in a new tab and shows it. */
    fun openNewTab(url: String) {
        addTab(url)
        selectTab(tabManager.getTabCount() - 1)
    }

    fun selectTab(index: Int) {
        val tab = tabManager.tabs().getOrNull(index) ?: return
        container.removeAllViews()
        container.addView(tab.webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        tabManager.select(index)
    }

    /** Loads in the shown tab, or in a new tab when none is open. */
    override fun loadUrl(url: String) {
        val webView = currentWebView()
        if (webView == null) openNewTab(url) else webView.loadUrl(url)
    }

    override fun closeTab(tabId: Long) {
        val index = indexOfTab(tabId)
        if (index != -1) closeTab(index)
    }

    /** Closes the tab at [index]; when it was shown, the tab that takes its place is shown. */
    fun closeTab(index: Int) {
        removeTab(index).destroy()
    }

    /** Takes the tab at [index] out of the list and gives back its WebView, still alive. */
    fun removeTab(index: Int): WebView {
        val wasShown = index == tabManager.currentIndex()
        val tab = tabManager.removeAt(index)
        container.removeView(tab.webView)
        if (wasShown && tabManager.currentIndex() != -1) selectTab(tabManager.currentIndex())
        return tab.webView
    }

    fun getUrl(): String? = currentWebView()?.url

    fun getCurrentUrl(): String? = getUrl()

    fun getTitle(): String? = currentWebView()?.title

    /** Whether the shown tab's page is still loading. */
    fun isLoading(): Boolean = tabManager.getCurrentTab()?.loading ?: false

    fun evaluateJavascript(script: String) {
        currentWebView()?.evaluateJavascript(script, null)
    }

    fun canGoBack(): Boolean = currentWebView()?.canGoBack() ?: false

    fun goBack() {
        currentWebView()?.goBack()
    }

    fun goForward() {
        currentWebView()?.goForward()
    }

    fun reload() {
        currentWebView()?.reload()
    }

    /** Starts finding in the shown tab's page; null when no tab is shown. */
    fun startFindInPage(): FindInPageController? = currentWebView()?.let { FindInPageController(it) }

    fun stopLoading() {
        currentWebView()?.stopLoading()
    }

    fun onPause() {
        currentWebView()?.onPause()
    }

    fun onResume() {
        currentWebView()?.onResume()
        currentWebView()?.resumeTimers()
    }

    /** Clears the shown tab's back list and the kept browser history (the history screen's). */
    fun clearHistory() {
        currentWebView()?.clearHistory()
        BrowserHistoryService(DomainRegistry.ensureInstance()).deleteAll().onErrorComplete().blockingAwait()
    }

    /** Deletes the bookmarks kept on the device (`yjabookmark3.db`). */
    fun clearBookmarks() {
        YJABookmark3Manager.getInstance().deleteAll()
    }

    /** Deletes the cookies, form data and web storage of every page. */
    fun clearBrowserData() {
        CookieManager.getInstance().removeAllCookies(null)
        WebViewDatabase.getInstance(context).clearFormData()
        WebStorage.getInstance().deleteAllData()
    }

    fun clearCache(context: Context) {
        (currentWebView() ?: WebView(context)).clearCache(true)
    }

    fun destroy() {
        container.removeAllViews()
        while (tabManager.getTabCount() > 0) tabManager.removeAt(0).webView.destroy()
    }
}
