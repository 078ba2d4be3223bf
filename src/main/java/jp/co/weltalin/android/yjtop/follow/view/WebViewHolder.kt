package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.recyclerview.widget.RecyclerView

/**
 * A page in a row of the follow feed (the guide shown until a theme is followed): its links are not followed in the
 * row but handed to the listener of [setOnUrlClickListener].
 */
class WebViewHolder private constructor(view: WebView) : RecyclerView.ViewHolder(view) {

    private var onUrlClick: ((String) -> Unit)? = null

    init {
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                onUrlClick?.invoke(request.url.toString())
                return true
            }
        }
    }

    fun setOnUrlClickListener(listener: (String) -> Unit) {
        onUrlClick = listener
    }

    companion object {
        /** [density]: the screen's, which the page's minimum height (in CSS pixels) is laid out with. */
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, density: Float): WebViewHolder {
            val webView = WebView(inflater.context)
            webView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            webView.minimumHeight = (parent.height.takeIf { it > 0 } ?: 0).coerceAtLeast((200 * density).toInt())
            return WebViewHolder(webView)
        }
    }
}
