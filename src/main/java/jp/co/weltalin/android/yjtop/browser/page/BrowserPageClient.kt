package jp.co.weltalin.android.yjtop.browser.page

import android.content.Intent
import android.net.Uri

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
    /** The page's load ended ([url] the page now shown). */
    open fun onPageLoaded(url: String) {}
    /** The device's back while the page does not go back itself ([isBackEnabled] false): true lets the screen handle it. */
    open fun handleBack(): Boolean = true
    open fun onDestroy() {}
    open fun onLeavePage() {}
    open fun onLoginStateChanged(isLoggedIn: Boolean) {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onDialogResult(requestCode: Int, resultCode: Int) {}
    open fun updateAddress(governmentCode: String?, autonomyName: String?, addressLine: String?) {}
    open fun onPageResume() {}
    open fun onPageHidden() {}
    open fun canRefresh(): Boolean = true
    open fun showsNavigationBar(): Boolean = true
    open fun isSearchable(): Boolean = true
    open fun isShareable(): Boolean = true
    open fun isRefreshEnabled(): Boolean = true
    open fun isTimeToUpdate(): Boolean = false
    open fun isExpired(): Boolean = false
    open fun isPreloadable(): Boolean = true
    open fun isContextMenuEnabled(): Boolean = true
    open fun createPageOptions(): PageOptions = PageOptions()

    /** The page's navibar, when the page gives one of its own. */
    open fun createPageConfig(url: String): BrowserPageOptions? = null

    /** A `yjtopapp://` link of the page's own: true when the page took it. */
    open fun handleUri(uri: Uri): Boolean = false
    open fun onOpenScheme(uri: Uri) {}
    open fun onLoginRequired(uri: Uri) {}
    open fun onAreaSelected(uri: Uri) {}
    open fun onOpenCurrentArea(uri: Uri) {}
    open fun onRequestLocation(uri: Uri) {}
    open fun onLoginStatusRequested(uri: Uri) {}
    open fun onCloseRequested() {}

    /**
     * A `yjtopapp://` link the shown page follows: the page's own links ([handleUri]) first, then the
     * calls every page may make (`yjtopapp://common/…`), which the page answers with a
     * `yjtopapp.common.finish…` event.
     */
    fun handleScheme(uri: Uri) {
        if (handleUri(uri) || uri.host != "common") return
        when (uri.path) {
            "/scheme/open" -> onOpenScheme(uri)
            "/login/open" -> onLoginRequired(uri)
            "/area/set" -> onAreaSelected(uri)
            "/area/get" -> onOpenCurrentArea(uri)
            "/locationArea/get" -> onRequestLocation(uri)
            "/loginStatus/get" -> onLoginStatusRequested(uri)
            "/page/close" -> onCloseRequested()
        }
    }
}
