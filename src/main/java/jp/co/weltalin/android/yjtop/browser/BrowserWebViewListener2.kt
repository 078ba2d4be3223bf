/*
 * Declares the decisions the presenter makes for the page's web view listener. Most calls pass the
 * AppTabsState along with the event, so the presenter reads the tab state as the caller sees it.
 * Tabs are named by a Long id in some calls and by an Int index in others, and onCreateContextMenu
 * takes both.
 */
package jp.co.weltalin.android.yjtop.browser

import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import jp.co.weltalin.android.commonbrowser.AppTabsState
import jp.co.weltalin.android.yjtop.common.ContextMenuHolder
import jp.co.weltalin.android.yjtop.common.WebViewHolder

/**
 * What the page's web view listener ([BrowserWebViewListener]) hands its presenter
 * ([BrowserWebViewListenerPresenter]) to decide: links, loads, errors, prompts and menus of a tab.
 */
interface BrowserWebViewListener2 {
    fun handleMessage(msg: Message, appTabsState: AppTabsState)
    /**
     * The default back handling comes in as superMethod, which returns a Boolean, and cancel is a
     * function with no result; the Boolean returned here is the presenter's answer to the back
     * press.
     */
    fun onBackPressed(isFragmentForeground: Boolean, tabIndex: Int, appTabsState: AppTabsState, superMethod: () -> Boolean, cancel: () -> Unit): Boolean
    fun isTabLimitReached(tabCount: Int): Boolean
    fun isValidTab(tabId: Long): Boolean
    /**
     * The connector passed here is a BrowserView, not BrowserView2.
     */
    fun onPageStarted(tabId: Long, webView: WebViewHolder, url: String?, fragmentConnector: BrowserView, appTabsState: AppTabsState)
    fun shouldOverrideUrlLoading(tabId: Long, url: String?, currentUrl: String?, canGoBack: Boolean): Boolean
    fun onPageFinished(tabId: Long, webView: WebViewHolder, url: String?, isForeground: Boolean)
    /**
     * Every argument may be null, so the implementation must cope with a missing frame flag, URL
     * or status.
     */
    fun onReceivedHttpError(isForMainFrame: Boolean?, requestUrl: String?, errorStatusCode: Int?)
    fun shouldIgnoreError(tabId: Long, isForMainFrame: Boolean?, requestUrl: String?, errorCode: Int?): Boolean
    fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?, tabIndex: Int, appTabsState: AppTabsState)
    /**
     * The stored user name and password arrive as a nullable array, along with a handler that may
     * also be null.
     */
    fun onReceivedHttpAuthRequest(tabIndex: Int, appTabsState: AppTabsState, webView: WebViewHolder, handler: HttpAuthHandler?,
        host: String?, realm: String?, httpAuthUsernamePassword: Array<String>?)
    /**
     * Whether the context menu is enabled comes in as a flag the caller works out, not something
     * read here.
     */
    fun onCreateContextMenu(tabId: Long, menu: ContextMenuHolder, webView: WebViewHolder, isForeground: Boolean, tabIndex: Int,
        appTabsState: AppTabsState, isContextMenuEnabled: Boolean)
}
