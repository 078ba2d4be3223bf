package jp.co.weltalin.android.yjtop.browser

/**
 * A navigation bar of the browser screen, as the screen drives it: its default look, the page
 * title and the loading state.
 */
interface BrowserNavibar {
    fun applyDefaultStyle()

    fun showTitle(text: String?)

    fun onLoadingFinished()

    fun onLoadingStarted()
}
