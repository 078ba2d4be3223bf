/*
 * Receives page events on the native side: each alert() message is treated as a bridge call
 * through a new YMinpJSBridge, and page title changes are passed to the title callback.
 */
package jp.co.weltalin.android.minp.bridge.webview

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class MinpWebChromeClient(
    private val presenter: BridgePresenter,
    private val titleCallback: MinpFragment.TitleCallback
) : WebChromeClient() {
    // alertのメッセージをbridge呼び出しとして扱い、ダイアログは表示しない
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        YMinpJSBridge(presenter).callBridge(message)
        // Cancelling the JsResult lets the page's alert() return, because returning true means no
        // dialog ever settles it.
        result.cancel()
        return true
    }

    /**
     * WebView内でのタイトル変更イベント、ここではtitleCallbackに渡す
     */
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (title != null) titleCallback.updateTitle(title)
    }
}
