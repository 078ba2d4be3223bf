/*
 * Returns true for every navigation the page starts, so links and redirects never replace the
 * loaded content.
 */
package jp.co.weltalin.android.minp.bridge.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class MinpWebViewClient : WebViewClient() {
    // urlによるWebViewの挙動をここで行う
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return true // これをtrueにするとwebに飛ばなくなる
    }
}
