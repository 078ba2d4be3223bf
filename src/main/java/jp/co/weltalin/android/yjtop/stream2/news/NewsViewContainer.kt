/*
 * Layout that holds a WebView passed in through setWebView and reports or sets its scroll position
 * for WebScrollable; until setWebView is called, isWebViewScrolled returns false and
 * scrollWebViewTo does nothing.
 */
package jp.co.weltalin.android.yjtop.stream2.news

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import jp.co.weltalin.android.yjtop.stream2.WebScrollable

class NewsViewContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), WebScrollable {

    private var webView: WebView? = null

    // Counts as scrolled only when visible and moved at least by the touch slop
    override fun isWebViewScrolled(): Boolean {
        val view: View = webView ?: return false
        // With a touch slop of 8 pixels, for example, a scrollY of 5 counts as not scrolled and a
        // scrollY of 8 counts as scrolled.
        return view.visibility == VISIBLE &&
        view.scrollY >= ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun scrollWebViewTo(y: Int) {
        // Only the vertical offset is kept; the horizontal scroll resets to 0.
        webView?.scrollTo(0, y)
    }

    fun setWebView(webView: WebView) {
        this.webView = webView
    }
}
