/*
 * Shows the area's tool page HTML in a WebView built in code, set to full width and to the height
 * of its content. JavaScript is on, and the caller's WebViewClient handles the page's links.
 * Binding again with the same timestamp leaves the loaded page as it is.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** The row of the area's tool page: a web view showing the served page, loaded again only for a new answer. */
class LocalWeatherViewHolder(private val webView: WebView) : BaseFeedViewHolder(webView) {

    /**
     * Starts at -1, so the first bind loads unless its timestamp is also -1.
     */
    private var loadedTimeStamp = -1L

    fun bind(toolContents: LocalToolContents, timeStamp: Long) {
        // Binding the same answer again after recycling or a list refresh skips the reload, so the
        // page is not loaded twice.
        if (timeStamp == loadedTimeStamp) return
        loadedTimeStamp = timeStamp
        // The served url is the base URL, so relative links in the HTML resolve against it.
        webView.loadDataWithBaseURL(toolContents.url, toolContents.html, "text/html", "UTF-8", null)
    }

    companion object {
        @SuppressLint("SetJavaScriptEnabled")
        fun create(parent: ViewGroup, webViewClient: WebViewClient): LocalWeatherViewHolder {
            val webView = WebView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                settings.javaScriptEnabled = true
                this.webViewClient = webViewClient
            }
            return LocalWeatherViewHolder(webView)
        }
    }
}
