package jp.co.weltalin.android.yjtop.browser

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView

/** Sets up a web view that shows an app page of a feed (scripts and storage on). */
object WebViewConfigurator {

    @JvmStatic
    fun setup(webView: WebView) {
        webView.isVerticalScrollBarEnabled = false
        applySettings(webView.settings, webView.context)
    }

    @JvmStatic
    fun applySettings(settings: WebSettings, context: Context?) {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
