package jp.co.weltalin.android.yjtop.search.searchbottomsheet

import android.content.Context
import android.webkit.WebView
import jp.co.weltalin.android.yjtop.browser.WebViewConfigurator

/** Sets up the web view of a sheet that shows a search results page (scripts and storage on). */
object SearchBottomSheetWebViewSetup {

    fun setup(context: Context, webView: WebView) {
        WebViewConfigurator.applySettings(webView.settings, context)
    }
}
