package jp.co.weltalin.android.yjtop.stream2.local

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** The local tool page's links: a web page opens in the browser, any other link (an app link) goes to [host]. */
class LocalWebViewClient(private val host: AdapterHost) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val uri: Uri = request.url
        if (uri.scheme == "http" || uri.scheme == "https") host.onUrlClick(uri.toString()) else host.onUriOpen(uri)
        return true
    }
}
