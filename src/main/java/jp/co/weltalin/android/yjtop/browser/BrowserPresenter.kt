/*
 * Declares every call the browser page makes on its presenter: lifecycle hooks, web view load
 * events keyed by tab id, toolbar, navibar and tab list taps, logging hooks, and permission,
 * dialog and activity results. The interface keeps no state; yjCommonBrowser and isLoadBlocked are
 * properties the implementation must hold. Load events carry the id of the tab they belong to, and
 * isTopTab takes such an id.
 */
package jp.co.weltalin.android.yjtop.browser

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.commonbrowser.Tab
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient
import jp.co.weltalin.android.yjtop.browser.page.WindowListPresenter
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.search.Category

/** What the browser screen's page ([BrowserFragment]) asks of its presenter ([BrowserFragmentPresenter]). */
interface BrowserPresenter {
    /**
     * Declared as a settable, non-null property, so the page can swap in another browser and
     * callers never check for null.
     */
    var yjCommonBrowser: WebBrowser
    var isLoadBlocked: Boolean
    /**
     * The URL may be null but the result may not, so an implementation must return a client even
     * for a null or unrecognised URL.
     */
    fun getPageClientForUrl(url: String?): BrowserPageClient
    fun getPageClient(): BrowserPageClient
    fun sendTabViewLogs()
    fun isNormalLaunch(): Boolean
    fun onTabLoadStarted(tabId: Long)
    fun updateLoadState()
    fun onTabLoadErrorAtMainFrame(tabId: Long, errorCode: Int, failingUrl: String?)
    fun shouldShowAppPromotion(intent: Intent): Boolean
    fun onReceivedHttpError(statusCode: Int, failingUrl: String?)
    fun onCategorySelected(category: Category)
    fun onRefresh()
    /**
     * Both origin and callback may be null, so an implementation must cope with a prompt that has
     * no callback to answer.
     */
    fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun closeFindInPage()
    fun onCreate(activity: Activity?, state: Bundle?)
    fun loadServiceUrl(serviceUrl: String)
    fun onLoginUrlIntercepted(url: String)
    fun logBackTap()
    fun openSearch(isForResult: Boolean)
    fun updateViewport()
    fun onUrlChanged(url: String)
    fun setFrom(from: String)
    fun onBrowserStarted()
    fun onDownloadStart(activity: Activity?, url: String, userAgent: String, contentDisposition: String, mimeType: String)
    fun onTabLoadFinished(tabId: Long, url: String?)
    fun checkKeyboardVisibility(thresholdPx: Int)
    fun setNavibarVisible(show: Boolean)
    fun setFooterVisible(show: Boolean)
    fun setRotationUnlocked(locationBlocked: Boolean)
    fun restoreTabs()
    fun sendResultLog(newValue: Boolean)
    fun canChildScrollUp(child: View?): Boolean
    fun logWindowListTap()
    fun setNeedSaveOnSelected(hasSharedItems: Boolean)
    fun logMenuTap()
    fun onDialogResult(activity: Activity?, requestCode: Int, resultCode: Int)
    fun getWindowListMode(): Int
    fun sendFromAction(fr: String, action: String)
    fun logShareTap()
    fun logForwardTap()
    fun onDialogCanceled(activity: Activity?, requestCode: Int)
    fun reload()
    fun onConfigurationChanged(newConfig: Configuration, fragment: Fragment?)
    fun onNewIntent(intent: Intent)
    fun onSaveInstanceState(outState: Bundle)
    /**
     * grantResults follows Android's permission result convention, one entry per requested
     * permission in request order.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray)
    fun openWindowList()
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
    fun startLogin(activity: Activity?)
    fun requestPermissions(permissions: Array<String>, requestCode: Int)
    fun setWindowListPresenter(g: WindowListPresenter?)
    fun isTabLoadFailed(tabId: Long): Boolean
    fun onTabLoadInterrupted(tabId: Long)
    fun onStreamCategorySelected(streamCategory: StreamCategory?)
    fun setOverlayVisible(needSaveOnSelected: Boolean)
    fun onAppBarOffsetChanged(height: Int, verticalOffset: Int)
    fun onProgressChanged(newProgress: Int)
    fun showFindInPage(findInPageFragment: BrowserFindInPageFragment?)
    fun sendScreenParams()
    fun close()
    fun goBack()
    /**
     * webViewContainer is the view group the page hands over for the browser's web views; state is
     * null on a first creation, as with Fragment.onCreateView.
     */
    fun onCreateView(state: Bundle?, intent: Intent, webViewContainer: ViewGroup)
    fun isTopTab(tabId: Long): Boolean
    fun onTabSelected(tabId: Long)
    fun onNewTabClicked()
    fun onForwardClicked()
    fun onStopClicked()
    fun startSearch(from: String)
    fun onPageStarted(tabId: Long, url: String?)
    fun onBookmarkClicked()
    fun onShareClicked()
    fun onTabListClicked()
    fun canGoBack(): Boolean
    fun isSerp(): Boolean
    /**
     * Non-null, so by this contract there is always a current tab to return.
     */
    fun getCurrentTab(): Tab.Entry
}
