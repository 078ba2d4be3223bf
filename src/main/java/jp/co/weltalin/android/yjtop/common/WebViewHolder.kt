package jp.co.weltalin.android.yjtop.common

import android.content.Context
import android.webkit.WebView

/** A tab's web view (null once it is gone) as the browser's listener and its presenter hand it on. */
class WebViewHolder(val webView: WebView?) {
    fun title(): String? = webView?.title
    fun hitTestResult(): WebView.HitTestResult = webView!!.hitTestResult
    /** The context a dialog for the page is shown in, null without a web view. */
    fun dialogContext(): Context? = webView?.context
}
