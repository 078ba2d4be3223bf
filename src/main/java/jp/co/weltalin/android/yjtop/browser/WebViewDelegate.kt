package jp.co.weltalin.android.yjtop.browser

import android.view.ViewGroup
import jp.co.weltalin.android.commonbrowser.TabManager
import jp.co.weltalin.android.commonbrowser.WebBrowser

/**
 * Shows the browser's tabs in the page's container: the shown tab's web view is placed there while the page is attached,
 * and the page hears which tab is shown.
 */
class WebViewDelegate(private val browser: WebBrowser, private val view: BrowserView, private val container: ViewGroup) : WebBrowser.TabsListener {

    override fun onTabChanged(tabId: Long?) = view.onTabChanged(tabId)

    fun attach(tabs: TabManager) {
        browser.attachContainer(container)
    }

    /** The tabs stay open in the browser while the page is recreated: nothing is to be restored. */
    fun restoreTabs() {
        attach(browser.tabManager())
    }

    fun destroy() {
        browser.detachContainer(container)
    }
}
