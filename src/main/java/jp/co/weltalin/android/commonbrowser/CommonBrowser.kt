package jp.co.weltalin.android.commonbrowser

/** What URL handlers may ask of the browser: load in the shown tab, close a tab by id. */
interface CommonBrowser {
    fun loadUrl(url: String)
    fun closeTab(tabId: Long)
}
