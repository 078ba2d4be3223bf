package jp.co.weltalin.android.yjtop.browser

import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient

/** A page's full-screen view (a video played full screen): shown over the page in [container], the window full screen, until hidden. */
class BrowserCustomViewHandler(private val container: ViewGroup, private val window: Window) {
    private var callback: WebChromeClient.CustomViewCallback? = null

    fun show(view: View, callback: WebChromeClient.CustomViewCallback) {
        if (this.callback != null) {
            callback.onCustomViewHidden()
            return
        }
        this.callback = callback
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.visibility = View.VISIBLE
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Hides the full-screen view; false when none is shown. */
    fun hide(): Boolean {
        val callback = callback ?: return false
        this.callback = null
        container.removeAllViews()
        container.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        callback.onCustomViewHidden()
        return true
    }
}
