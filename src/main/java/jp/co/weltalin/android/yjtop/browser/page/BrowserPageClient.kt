package jp.co.weltalin.android.yjtop.browser.page

import android.content.Intent

/**
 * What a page of the browser screen with its own behaviour (the weather pages, the calendar) is told
 * of the toolbar's taps and the page's life, and what it decides for the screen. A page that does not
 * care keeps these as they are: taps do nothing, the page reloads on a pull and goes back as any page.
 */
abstract class BrowserPageClient {
    open fun onReloadClick() {}
    open fun onStopClick() {}
    open fun onMenuClick() {}
    open fun onFavoritesClick() {}
    open fun onWindowClick() {}

    open fun getPageType(): PageType = PageType.DEFAULT
    open fun isBackEnabled(): Boolean = true
    open fun isPullToRefreshEnabled(): Boolean = true
    open fun handlesRefresh(): Boolean = true
    open fun shouldReload(): Boolean = true
    open fun shouldReloadOnResume(): Boolean = false
    open fun shouldSuspendWebViews(): Boolean = false
    open fun showsHeaderOnLoadStart(): Boolean = true
    open fun getFinishOpenSettingAreaKey(): String = ""
    open fun onReload() {}
    open fun onLeavePage() {}
    open fun onLoginStateChanged(isLoggedIn: Boolean) {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onDialogResult(requestCode: Int, resultCode: Int) {}
    open fun updateAddress(governmentCode: String?, autonomyName: String?, addressLine: String?) {}
}
