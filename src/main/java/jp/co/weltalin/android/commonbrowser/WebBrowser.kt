package jp.co.weltalin.android.commonbrowser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.webkit.SslErrorHandler
import jp.co.weltalin.android.yjtop.browser.FileUploadHelper
import jp.co.weltalin.android.yjtop.common.WebViewHolder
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

    private var webViewListener: BaseWebChromeClient? = null

    /** Told which tab is shown each time the shown tab changes or a tab closes. */
    fun interface TabsListener {
        fun onTabChanged(tabId: Long?)
    }

    private var tabsListener: TabsListener? = null

    fun setTabsListener(listener: TabsListener?) {
        tabsListener = listener
    }

    fun setWebViewListener(listener: BaseWebChromeClient?) {
        webViewListener = listener
        tabManager.tabs().forEach { (it.webView as? ActionModeWebView)?.let { webView -> listener?.attachActionModeCallback(WebViewHolder(webView)) } }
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
        webViewListener?.attachActionModeCallback(WebViewHolder(webView))
        val tab = Tab.Entry(nextId++, webView, tabManager.getCurrentTab()?.getId() ?: -1)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = try {
                webViewListener?.shouldOverrideRequest(tab.getId(), request) ?:
                    urlHandler.handleUrl(request.url.toString(), tab.getId(), view.url)
            } catch (e: UrlHandler.UrlHandleException) {
                false
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                tab.loading = true
                webViewListener?.onPageStart(tab.getId(), view, url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                tab.loading = false
                webViewListener?.onPageFinished(tab.getId(), view, url, view.favicon)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                webViewListener?.onReceivedResourceError(tab.getId(), request, error)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                webViewListener?.onHttpError(tab.getId(), request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError?) {
                webViewListener?.onReceivedSslError(tab.getId(), handler, error) ?: handler.cancel()
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String?, realm: String?) {
                webViewListener?.onReceivedHttpAuth(tab.getId(), view, handler, host, realm) ?: handler.cancel()
            }
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
            webViewListener?.onDownloadRequested(tab.getId(), url, userAgent, contentDisposition, mimeType, contentLength)
        }
        webView.setOnCreateContextMenuListener { menu, v, menuInfo -> webViewListener?.onCreateContextMenu(tab.getId(), menu, v, menuInfo) }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                webViewListener?.onProgressUpdated(tab.getId(), newProgress)
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                webViewListener?.onGeolocationRequest(tab.getId(), origin, callback)
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                webViewListener?.onShowCustomView(tab.getId(), view, callback)
            }

            override fun onHideCustomView() {
                webViewListener?.onHideCustomView()
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                webViewListener?.onReceivedTitle(tab.getId(), title)
            }

            /** The page's chooser (or any openable file); the chosen file goes back to the page. */
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
                val listener = webViewListener ?: return false
                listener.onShowFileChooser(tab.getId(), FileUploadHelper.FileUploadCallback { _, resultCode, data ->
                    filePathCallback.onReceiveValue(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
                }, params.createIntent(), Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
                return true
            }

            override fun onJsAlert(view: WebView, url: String?, message: String?, result: JsResult?) =
                webViewListener?.onJsAlert(tab.getId(), url, message, result) ?: false

            override fun onJsConfirm(view: WebView, url: String?, message: String?, result: JsResult?) =
                webViewListener?.onJsConfirm(tab.getId(), url, message, result) ?: false

            override fun onJsPrompt(view: WebView, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?) =
                webViewListener?.onJsPrompt(tab.getId(), url, message, defaultValue, result) ?: false

            override fun onJsBeforeUnload(view: WebView, url: String?, message: String?, result: JsResult?) =
                webViewListener?.onJsBeforeUnload(tab.getId(), url, message, result) ?: false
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
        tabsListener?.onTabChanged(tab.getId())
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
        else tabsListener?.onTabChanged(tabManager.getCurrentTab()?.getId())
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
        tabManager.tabs().forEach { it.webView.onResume() }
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
        currentWebView()?.clearCache(true) ?: WebView(context).run { clearCache(true); destroy() }
    }

    fun destroy() {
        container.removeAllViews()
        while (tabManager.getTabCount() > 0) tabManager.removeAt(0).webView.destroy()
    }
}
