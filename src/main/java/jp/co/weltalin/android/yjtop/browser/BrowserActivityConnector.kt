package jp.co.weltalin.android.yjtop.browser

import android.view.ViewGroup
import jp.co.weltalin.android.commonbrowser.WebBrowser
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory

/**
 * The browser screen's activity as the fragments it holds see it: they attach only to an activity
 * that gives them its tabbed browser. The page ([BrowserFragment]) also closes the screen through it.
 */
interface BrowserActivityConnector {
    fun getBrowser(): WebBrowser

    /** The screen's content view, whose visible frame tells whether the keyboard is shown. */
    fun getRootViewGroup(): ViewGroup?

    /** Leaves the browser for the feed of [streamCategory] (the screen below it). */
    fun openStreamCategory(streamCategory: StreamCategory?)

    fun close()

    fun finishBrowser(isOnCurrentTab: Boolean)
}
