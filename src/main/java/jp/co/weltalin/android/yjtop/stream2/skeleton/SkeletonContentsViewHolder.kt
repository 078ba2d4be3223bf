package jp.co.weltalin.android.yjtop.stream2.skeleton

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.browser.WebViewConfigurator
import jp.co.weltalin.android.yjtop.domain.model.SkeletonContents

/** The skeleton tab's page: its served HTML in a [SkeletonWebView], loaded again only for a response of another time. */
internal class SkeletonContentsViewHolder(private val webView: SkeletonWebView) : RecyclerView.ViewHolder(webView) {

    /** The time of the response the page shows (0: none yet). */
    var timeStamp: Long = 0
        private set

    fun bindContents(contents: SkeletonContents, timeStamp: Long) {
        this.timeStamp = timeStamp
        webView.loadDataWithBaseURL(contents.url, contents.html, "text/html", "utf-8", null)
    }

    companion object {
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            webViewClient: WebViewClient?,
            webChromeClient: WebChromeClient?,
            enableDarkTheme: Boolean
        ): SkeletonContentsViewHolder {
            val webView = SkeletonWebView(inflater.context)
            webView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            WebViewConfigurator.setup(webView)
            webViewClient?.let { webView.webViewClient = it }
            webView.webChromeClient = webChromeClient
            return SkeletonContentsViewHolder(webView)
        }
    }
}

/** The empty first row of a skeleton tab ("DUMMY_TOP"): the place of the tab's impression. */
internal class SkeletonLinkViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(android.view.View(parent.context).apply { layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0) }) {
    companion object {
        fun create(parent: ViewGroup) = SkeletonLinkViewHolder(parent)
    }
}
