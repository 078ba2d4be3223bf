package jp.co.weltalin.android.yjtop.browser

import jp.co.weltalin.android.commonbrowser.WebBrowser

/**
 * The browser screen's activity as the fragments it holds see it: they attach only to an activity
 * that gives them its tabbed browser.
 */
interface BrowserActivityConnector {
    fun getBrowser(): WebBrowser
}
