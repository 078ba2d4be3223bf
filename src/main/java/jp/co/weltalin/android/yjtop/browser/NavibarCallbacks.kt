package jp.co.weltalin.android.yjtop.browser

/** What the browser screen tells a page's navibar: shown, hidden, the page's URL changed, the page refreshed. */
interface NavibarCallbacks {
    fun onShow()
    fun onHide()
    fun onUrlChanged(url: String)
    fun onRefresh()
}
