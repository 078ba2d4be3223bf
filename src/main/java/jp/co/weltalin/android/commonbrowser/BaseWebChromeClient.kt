/*
 * An abstract listener that a browser supplies to hear about its tabs' web views, each call
 * carrying the id of the tab it came from. Most members must be implemented. onHideCustomView and
 * the four JavaScript dialog hooks have defaults.
 */
package jp.co.weltalin.android.commonbrowser

import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslError
import android.view.ContextMenu
import android.view.View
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
import jp.co.weltalin.android.yjtop.browser.FileUploadHelper
import jp.co.weltalin.android.yjtop.common.WebViewHolder

/**
 * What [WebBrowser] tells of each tab's web view: its loads, errors, requests and menus. A JavaScript dialog the
 * listener leaves (false) is shown by the web view itself.
 */
abstract class BaseWebChromeClient {
    /**
     * While a listener is set, WebBrowser uses only its answer, true skipping the load. The URL
     * handler decides only when no listener is set.
     */
    abstract fun shouldOverrideRequest(tabId: Long, request: WebResourceRequest?): Boolean
    abstract fun onPageStart(tabId: Long, webView: WebView, url: String?)
    abstract fun onPageFinished(tabId: Long, view: WebView?, url: String?, favicon: Bitmap?)
    abstract fun onProgressUpdated(tabId: Long, newProgress: Int)
    abstract fun onReceivedResourceError(tabId: Long, request: WebResourceRequest?, error: WebResourceError?): Boolean
    abstract fun onHttpError(tabId: Long, request: WebResourceRequest?, errorResponse: WebResourceResponse?)
    /**
     * The implementation must proceed or cancel the handler; with no listener, WebBrowser cancels
     * it.
     */
    abstract fun onReceivedSslError(tabId: Long, handler: SslErrorHandler, error: SslError?)
    /**
     * handler may be null in this signature; with no listener set, WebBrowser cancels the request
     * itself.
     */
    abstract fun onReceivedHttpAuth(tabId: Long, view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?)
    abstract fun onReceivedTitle(tabId: Long, title: String?)
    abstract fun onDownloadRequested(tabId: Long, url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long)
    abstract fun onCreateContextMenu(tabId: Long, menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?)
    abstract fun onGeolocationRequest(tabId: Long, origin: String?, callback: GeolocationPermissions.Callback?)
    abstract fun onShowCustomView(tabId: Long, view: View, callback: WebChromeClient.CustomViewCallback)
    /**
     * Unlike onShowCustomView, it has an empty default and no tab id, so an implementation may
     * ignore leaving full screen.
     */
    open fun onHideCustomView() {}
    /**
     * The callback sends the chosen file to the page only on RESULT_OK with data, otherwise null.
     * The first intent comes from the page's chooser parameters; the second picks any openable
     * file.
     */
    abstract fun onShowFileChooser(tabId: Long, fileUploadListener: FileUploadHelper.FileUploadCallback?,
        openFileChooserIntent: Intent?, defaultOpenableIntent: Intent?)
    /**
     * Called for each new tab's web view and, when the listener is set, for every open tab.
     */
    abstract fun attachActionModeCallback(webView: WebViewHolder)

    open fun onJsAlert(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean = false
    open fun onJsConfirm(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean = false
    open fun onJsBeforeUnload(tabId: Long, url: String?, message: String?, result: JsResult?): Boolean = false
    open fun onJsPrompt(tabId: Long, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean = false
}
