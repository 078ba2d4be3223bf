/*
 * Declares what the browser page must do for its presenter, the web view listener and the page
 * clients: show or hide its bars, tabs, dialogs and toasts, open URLs, apps and settings, handle
 * downloads, permissions, login and file choosing, and act on back, forward, stop and search taps.
 * It extends the geolocation permissions dialog's listener and DialogConnector, so the same object
 * also receives those dialogs' results. Only showSslError has a body here, forwarding its
 * arguments unchanged to showSslErrorDialog.
 */
package jp.co.weltalin.android.yjtop.browser

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.net.http.SslError
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment
import jp.co.weltalin.android.commonbrowser.util.DownloadHandler
import jp.co.weltalin.android.yjtop.browser.page.BrowserPageClient
import jp.co.weltalin.android.yjtop.browser.windowlist.WindowListFragment
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.domain.search.Category

/**
 * The browser screen's page ([BrowserFragment]) as its presenter, the web view's listener and the
 * page clients drive it.
 */
interface BrowserView : GeolocationPermissionsDialogFragment.GeolocationPermissionsDialogListener, DialogConnector {
    /**
     * Nullable, so callers must handle a page that has no intent to give.
     */
    fun getIntent(): Intent?
    fun isFragmentAdded(): Boolean
    fun isTopTab(tabId: Long): Boolean
    fun onTabSelected(tabId: Long)
    /**
     * Unlike onTabSelected, the id here is nullable, so implementations must handle a call with no
     * tab id.
     */
    fun onTabChanged(tabId: Long?)
    fun onPageStarted(tabId: Long, url: String?)
    fun onPageFinished(tabId: Long, url: String?)
    fun onStreamCategorySelected(streamCategory: StreamCategory?)
    fun clearStreamCategory()
    fun showVerticalTab()
    fun hideVerticalTab()
    fun setupCategoryView()
    /**
     * Nullable, so callers must check for a page that has no navibar.
     */
    fun getNavibar(): BrowserNavibar?
    fun isFragmentResumed(): Boolean
    fun getFragment(): Fragment
    fun getWindowListFragment(): WindowListFragment?
    fun getFrom(): BrowserConsts.From?
    fun onSearchBoxClicked()
    fun openWindowList(isForResult: Boolean)
    fun openUrl(url: String)
    fun showSportsOptinDialog(url: String)
    fun onShareClicked()
    fun setProgressBar(newProgress: Int)
    fun updateProgress(newProgress: Int)
    /**
     * origin and callback may both be null here, while showGeolocationPermissionsDialog requires a
     * non-null origin.
     */
    fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?)
    fun onNewIntent(intent: Intent)
    fun onReceivedError(tabId: Long, errorCode: Int, failingUrl: String?)
    fun onReceivedHttpError(statusCode: Int, failingUrl: String?)
    fun setBottomBarVisible(show: Boolean)
    fun setSearchBoxVisible(show: Boolean)
    fun setSwipeRefreshEnabled(enable: Boolean)
    fun onNewTabClicked()
    fun isChromeAvailable(): Boolean
    fun openFortuneSetting()
    fun closeCurrentTab()
    fun startSearchFromBottom(redirectUrl: String, beaconUrl: String)
    fun updateErrorView(state: TabStatusHolder.TabLoadState)
    /**
     * The user agent, content disposition and MIME type may be null here, unlike the non-null
     * strings of onDownloadStart, and a DownloadHandler is passed along with them.
     */
    fun onDownloadRequested(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, downloadHandler: DownloadHandler)
    fun getAnchorVisibleRect(rect: Rect): Boolean
    fun setWebViewTag(uri: Uri, key: Int, path: String)
    fun isChildStateSaved(): Boolean
    fun showWindowList(index: Int, windowListMode: Int)
    fun onDownloadStart(tabId: Long, url: String, userAgent: String, contentDisposition: String, mimeType: String, contentLength: Long)
    fun openDownloadManagerSettings()
    fun startLoginForResult(requestCode: Int)
    fun onFileChooserResult(resultCode: Int, data: Intent?)
    fun setFileUploadListener(fileUploadListener: FileUploadHelper.FileUploadCallback)
    fun startFileChooser(intent: Intent)
    fun createPageClient(url: String?): BrowserPageClient?
    fun onCloseClicked()
    fun notifyLocationSaved()
    fun showLocationEditorDialog()
    fun dismissLocationEditorDialog()
    fun notifyLocationSaveFailed()
    fun onBackPressed()
    fun onBackClicked()
    fun onNavibarBackClicked()
    fun goBack()
    fun onForwardClicked()
    fun startSearch(from: String)
    fun onSearchClicked()
    fun onStopClicked()
    fun openRegionCodeSetting()
    fun openLocationRegistered()
    fun openNotificationSettings()
    fun openNotificationSettingsForResult()
    fun showLocationRegisteredConfirmDialog()
    /**
     * Array<out String> accepts any String array, so the presenter's Array<String> from
     * requestPermissions can be passed straight through.
     */
    fun requestRuntimePermissions(permissions: Array<out String>, requestCode: Int)
    fun onPermissionGranted()
    fun onPermissionDenied()
    fun startLogin(activity: Activity)
    fun logout()
    fun updateTheme()
    fun setToolbarButtonEnabled(enable: Boolean)
    fun setupChildFragments()
    fun replaceNavibar(fragment: Fragment)
    fun onLoadUrl(url: String)
    /**
     * Android's HttpAuthHandler expects either proceed with credentials or cancel; host, realm,
     * name and pw may all be null.
     */
    fun showHttpAuthenticationDialog(webView: WebView, handler: HttpAuthHandler, host: String?, realm: String?, name: String?, pw: String?)
    fun openLocationOptoutPage()
    fun showLocationErrorDialog(errorType: LocationErrorDialogFragment.ErrorType)
    fun showGeolocationPermissionsDialog(geolocationPermissionsOrigin: String)
    fun showLocationErrorToast()
    fun showPermissionErrorToast()
    fun dismissGeolocationPermissionsDialog()
    fun showLocationForceLoginDialog()
    fun getFindInPageFragment(): BrowserFindInPageFragment?
    fun hideFindInPage()
    fun focusFindInPage()
    fun showFindInPage()
    /**
     * Returns a nullable Boolean, so callers must treat null separately from true and false.
     */
    fun isFindInPageHidden(): Boolean?
    fun showChromeDisabledDialog(noReaction: Boolean)
    fun showPermissionIntroDialog()
    fun openInChrome(url: String)
    fun openApp(appUrl: String): Boolean
    fun showConfirmDialog(text: String, okLabel: String, cancelLabel: String, listener: DialogInterface.OnClickListener?)
    /**
     * The two lambdas are passed in for the dialog's download and open choices.
     */
    fun showDownloadDialog(onClickDownload: () -> Unit, onClickOpen: () -> Unit, title: String)
    fun showProgressDialog(message: String, tag: String)
    fun startCameraSearch(url: String)
    fun closeWindowList(windowListFragment: WindowListFragment)
    fun onRestoreWindowListState(state: Bundle)
    fun selectCategory(category: Category)
    fun setNeedSaveOnSelected(needSaveOnSelected: Boolean)
    fun loginWithRedirect(url: String)
    /**
     * These take the same arguments as BrowserCustomViewHandler.show and give the same Boolean as
     * its hide, so an implementation can pass them straight to that handler.
     */
    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback)
    fun onHideCustomView(): Boolean
    fun setRequestedOrientation(orientation: Int)
    fun showToolbar()
    fun hideToolbar()
    fun attachToolbar(rootViewGroup: ViewGroup)
    fun detachToolbar(rootViewGroup: ViewGroup)
    fun canGoBack(): Boolean
    fun isSerp(): Boolean
    fun hideProgressBar()
    fun showProgressBar()
    fun showNavibar()
    fun hideNavibar()
    fun removeAllWebViews()
    fun setupScrollListener()
    fun getToolbarFragment(): BrowserToolbarFragment?
    fun setupSwipeRefresh()
    fun stopRefreshing()
    /**
     * Android's SslErrorHandler holds the page load until it gets proceed or cancel; error may be
     * null, so the dialog must work without details.
     */
    fun showSslErrorDialog(handler: SslErrorHandler, error: SslError?)
    /** The web view listener's call for [showSslErrorDialog]. */
    fun showSslError(handler: SslErrorHandler, error: SslError?) = showSslErrorDialog(handler, error)
}
