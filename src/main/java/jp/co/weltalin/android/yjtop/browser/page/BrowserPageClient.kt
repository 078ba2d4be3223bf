package jp.co.weltalin.android.yjtop.browser.page

/**
 * What a page of the browser screen with its own behaviour (the weather pages, the calendar) is told
 * of the toolbar's taps. A page that does not care keeps these as they are: they do nothing.
 */
abstract class BrowserPageClient {
    open fun onReloadClick() {}
    open fun onStopClick() {}
    open fun onMenuClick() {}
    open fun onFavoritesClick() {}
    open fun onWindowClick() {}
}
