package jp.co.weltalin.android.yjtop.pacific

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/** Hides the article's footer while the list scrolls down and shows it again when it scrolls up. */
class FooterHidingScrollListener(private val footer: View, private val scrollTop: View) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) footer.visibility = View.GONE else if (dy < 0) reset()
    }

    /** Shows the footer (on each return to the screen). */
    fun reset() {
        footer.visibility = View.VISIBLE
    }
}

/** The space of [spacing] pixels below each row of an article's list. */
class PacificItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = spacing
    }
}

/** A web page's full-screen view (a video in the article): shown over the whole screen until it is hidden. */
class CustomViewHandler(private val activity: Activity) {
    private var customView: View? = null
    private var callback: WebChromeClient.CustomViewCallback? = null

    fun isShowingCustomView(): Boolean = customView != null

    /** [parent] (the article row) is hidden while [view] covers the screen. */
    fun showCustomView(parent: View?, view: View, callback: WebChromeClient.CustomViewCallback) {
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        customView = view
        this.callback = callback
        parent?.visibility = View.INVISIBLE
        (activity.window.decorView as ViewGroup).addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** Whether a full-screen view was shown (and is now hidden). */
    fun hideCustomView(parent: View?): Boolean {
        val view = customView ?: return false
        (activity.window.decorView as ViewGroup).removeView(view)
        parent?.visibility = View.VISIBLE
        customView = null
        callback?.onCustomViewHidden()
        callback = null
        return true
    }
}
