package jp.co.weltalin.android.commonbrowser

import android.webkit.WebView

/**
 * One find-in-page session on a tab's WebView: [search] highlights every match of a keyword and
 * reports the active match (1-based, 0 when there is none) and the count; [findNext] moves to the
 * next or previous match; [finish] clears the highlights and ends the session.
 */
class FindInPageController(private val webView: WebView) : WebView.FindListener {

    private var listener: ((index: Int, total: Int, isDoneCounting: Boolean) -> Unit)? = null

    init {
        webView.setFindListener(this)
    }

    fun search(keyword: String, listener: (index: Int, total: Int, isDoneCounting: Boolean) -> Unit) {
        this.listener = listener
        webView.findAllAsync(keyword)
    }

    fun findNext(forward: Boolean) {
        webView.findNext(forward)
    }

    fun clearMatches() {
        webView.clearMatches()
    }

    fun finish() {
        listener = null
        webView.clearMatches()
        webView.setFindListener(null)
    }

    override fun onFindResultReceived(activeMatchOrdinal: Int, numberOfMatches: Int, isDoneCounting: Boolean) {
        listener?.invoke(if (numberOfMatches > 0) activeMatchOrdinal + 1 else 0, numberOfMatches, isDoneCounting)
    }
}
