package jp.co.weltalin.android.yjtop.stream2.news

import android.webkit.WebView

/** Lets a feed's web page scroll the home's header away as it scrolls (nested scrolling). */
class WebViewScrollAttacher {
    fun attach(webView: WebView) {
        webView.isNestedScrollingEnabled = true
    }
}
