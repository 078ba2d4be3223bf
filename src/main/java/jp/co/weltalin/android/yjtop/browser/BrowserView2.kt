/*
 * Declares the browser page's calls and holds no behaviour of its own. Most page and tab events
 * carry the tab's id as a Long. A few calls return an answer the caller acts on: the URL checks,
 * onCreateWindow, the state queries (full screen, loading, top page shown, external browser), the
 * page's origin and the current page client. Web views mostly arrive wrapped in WebViewHolder and
 * menus in ContextMenuHolder, so callers hand over holders rather than the platform objects
 * themselves.
 */
package jp.co.weltalin.android.yjtop.browser

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import jp.co.weltalin.android.commonbrowser.PermissionCallback
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient
import jp.co.weltalin.android.yjtop.common.ContextMenuHolder
import jp.co.weltalin.android.yjtop.common.WebViewHolder
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.search.Category

/**
 * The browser page as the web view listener's presenter ([BrowserWebViewListenerPresenter]) drives it: the page's
 * web view listener ([BrowserWebViewListener]) carries each call to the page, the screen or the browser.
 */
interface BrowserView2 {
    /**
     * Takes only the URL, while the page events after it also carry the tab's id.
     */
    fun onPageStarted(url: String)
    fun onPageCommitted(tabId: Long, url: String)
    fun onUrlLoaded(tabId: Long, url: String)
    /**
     * The one call here that takes the platform WebView itself rather than a WebViewHolder.
     */
    fun onPageUpdated(tabId: Long, view: WebView, url: String, isReload: Boolean)
    fun onTabCleared(tabId: Long)
    fun onPageReset()
    fun onTabSwitched(tabId: Long)
    fun onTabRemoved(tabId: Long)
    fun onNavigate(tabId: Long, url: String)
    fun onWebTap()
    fun onStreamCategoryChanged(streamCategory: StreamCategory?)
    /**
     * This tab id is a nullable String, not the Long of the other tab calls, so those ids cannot
     * be passed to it as they are.
     */
    fun onTabFocused(tabId: String?)
    fun onCategorySelected(category: Category)
    fun onTabResumed()
    fun onTabPaused()
    fun onTabDetached()
    fun onFrameOpened(fr: String)
    fun onOpenUrlInNewTab(url: String)
    fun close()
    fun onArticleOpened(contentId: String, serviceId: String, articleId: String, isVideo: Boolean, url: String?)
    fun getBrowserOrigin() : BrowserConsts.From
    fun onActivityResume()
    /**
     * Of the three failure calls, this one and onReceivedError name the tab; onLoadError has no
     * tab id, and onReceivedError allows a null description and URL.
     */
    fun onTabLoadError(tabId: Long, errorCode: Int, requestUrl: String)
    fun onPageLoadFinished()
    fun onReceivedError(tabId: Long, errCode: Int, description: String?, failingUrl: String?)
    fun onLoadError(errorStatusCode: Int, requestUrl: String)
    fun onUrlChanged(url: String)
    fun onSearchUrl(url: String)
    fun loadUrl(url: String)
    /**
     * The URL may be null here, while handleUrl needs a non-null URL and takes the page's current
     * URL, which may be null.
     */
    fun shouldOverrideUrlLoading(tabId: Long, url: String?) : Boolean
    fun handleUrl(tabId: Long, url: String, currentUrl: String?) : Boolean
    fun onUrlSelected(url: String)
    fun openUrl(url: String)
    fun openExternalUri(uri: Uri, from: String)
    fun reload()
    fun isFullscreen() : Boolean
    fun setSearchBarText(text: String?)
    fun goBack()
    fun onToolbarReset()
    fun showToolbar()
    fun focusWebView(webView: WebViewHolder)
    fun clearViewTags()
    fun enableNavigation()
    /**
     * Six Boolean flags, in the order tel, image, text link, mail, geo, text; they share a type,
     * so swapped arguments still compile.
     */
    fun setContextMenuGroupsVisible(menu: ContextMenuHolder, telVisible: Boolean, imageVisible: Boolean, textLinkVisible: Boolean, mailVisible: Boolean, geoVisible: Boolean, textVisible: Boolean)
    fun refreshPage()
    fun onSearchSubmitted(tabId: Long, url: String?, searchBarText: String?)
    fun isPageLoading() : Boolean
    fun cancelClientCertRequest(tabId: Long, request: ClientCertRequest?)
    /**
     * The handler given here is the one later passed to proceedHttpAuth or cancelHttpAuth; a
     * WebView HttpAuthHandler is meant to get one of proceed or cancel per request.
     */
    fun showHttpAuthDialog(webView: WebViewHolder, handler: HttpAuthHandler, host: String?, realm: String?, userName: String?, userPassword: String?)
    fun proceedHttpAuth(handler: HttpAuthHandler, userName: String, userPassword: String)
    fun cancelHttpAuth(handler: HttpAuthHandler)
    /**
     * resultMsg may be null; the Boolean answer is passed back to the web view's window request.
     */
    fun onCreateWindow(tabId: Long, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?) : Boolean
    /**
     * permissions may be null and kind is passed through as it comes.
     */
    fun onPermissionRequest(tabId: Long, callback: PermissionCallback, permissions: Array<String>?, kind: Int)
    fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?)
    fun showTextContextMenu(menu: ContextMenuHolder, extra: String, title: String, webView: WebViewHolder, tabId: Long)
    fun showLinkContextMenu(menu: ContextMenuHolder, extra: String, title: String, uri: Uri)
    fun showImageContextMenu(menu: ContextMenuHolder, extra: String, title: String, uri: Uri)
    fun showTelContextMenu(menu: ContextMenuHolder, extra: String, title: String, uri: Uri?)
    /**
     * Pairs with attachWebView: a holder attached to the page is detached through the same holder.
     */
    fun detachWebView(webView: WebViewHolder)
    fun copyUrl(url: String)
    fun onActivityStart()
    fun onActivityStop()
    fun onActivityPause()
    fun onActivityDestroy()
    fun updatePageUrl(url: String)
    /**
     * Never null, so callers need not check for a missing page client.
     */
    fun getCurrentPageClient() : BrowserPageClient
    fun trackAndLoadUrl(url: String)
    fun inflateContextMenu(menu: ContextMenuHolder)
    fun attachWebView(webView: WebViewHolder)
    fun canOpenExternalBrowser(): Boolean
    fun openExternalBrowser(url: String)
    fun showExternalBrowserError()
    fun isTopPageVisible(): Boolean
    fun onTopPageLoaded(url: String)
    fun showTabLimitReached()
    fun onTabPageStarted(tabId: Long, url: String?, currentUrl: String?)
    fun onTabPageFinished(tabId: Long, url: String)
    fun onWebViewPageFinished(webView: WebViewHolder)
    fun onNonWebCategory()
    fun showPushPromotion(url: String)
    fun showLogin()
    fun openLogin(url: String)
    fun onLogout()
    fun onLoginStateChanged()
    fun openKisekae(url: String)
    fun openPageScheme(uri: Uri, screen: String)
    fun openTarget(target: String?)
    /**
     * The stream category may be null.
     */
    fun showHome(streamCategory: StreamCategory?)
    fun showStreamTab(tag: String?)
    fun showToolList()
    fun showMenu()
    fun showScanner()
    fun showSearchHistory()
    fun showBookmarks()
    fun showNotificationSettings()
    fun showLocationSettings()
    fun showThemeSettings()
    fun showAstrologySetting()
    fun openSettingsArea()
}
