package jp.co.weltalin.android.yjtop.browser

import android.webkit.WebView

/** Calls into a web page shown in a feed: scrolling it, and pausing or resuming it while hidden or shown. */
object WebViewHelper {

    /** Scrolls the page to ([x], [y]) in CSS pixels. */
    @JvmStatic
    fun scrollTo(webView: WebView, x: Int, y: Int) {
        webView.evaluateJavascript("window.scrollTo($x, $y);", null)
    }

    /** The page leaves the screen: its timers and media stop. */
    @JvmStatic
    fun release(webView: WebView) {
        webView.onPause()
    }

    /** The page is on screen again. */
    @JvmStatic
    fun reset(webView: WebView) {
        webView.onResume()
    }
}
