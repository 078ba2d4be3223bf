/*
 * Holds an optional WebView and reports whether it has scrolled past the touch slop. Without a
 * WebView it reports not scrolled and ignores scroll requests.
 */
package jp.co.weltalin.android.yjtop.stream2

import android.content.Context
import android.util.AttributeSet
import android.view.ViewConfiguration
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible


class StreamWebViewContainerImpl(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr), WebScrollable {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    private var webView: WebView? = null

    override fun isWebViewScrolled(): Boolean {
        val webView = webView ?: return false
        // Counts as scrolled only when visible and scrollY reaches the slop, e.g. slop 24px:
        // scrollY 10 gives false, and 24 gives true.
        return webView.isVisible && webView.scrollY >= ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun scrollWebViewTo(y: Int) {
        webView?.scrollTo(0, y)
    }

    fun setWebView(webView: WebView) {
        this.webView = webView
    }
}
