package jp.co.weltalin.android.yjtop.browser.page

/** How the browser's toolbar shows for a page: with its footer items, and whether loading may be stopped. */
data class PageOptions(
    val isFavoriteAvailable: Boolean = true,
    val isToolbarVisible: Boolean = true,
    val isStopAllowed: Boolean = true,
)
