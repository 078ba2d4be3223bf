package jp.co.weltalin.android.yjtop.browser

/**
 * A navibar of the search results page as the browser screen drives it: the browser was reset, the
 * search was cleared, the omnibox text to show again, the query to forget.
 */
interface BrowserCallback {
    fun onBrowserReset()

    fun onSearchCleared()

    fun restoreOmniboxText(str: String?)

    fun clearQuery()
}
