/*
 * A GridLayoutManager whose smooth scrolls run through CustomSmoothScroller and whose vertical
 * scrolling can be switched off.
 */
package jp.co.weltalin.android.yjtop.common.ui.smoothscroll

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CustomSmoothScrollGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * When false, canScrollVertically returns false whatever the grid's own check says, so
     * vertical scrolling is refused.
     */
    private var smoothScrollEnabled = true

    override fun canScrollVertically(): Boolean {
        return smoothScrollEnabled && super.canScrollVertically()
    }

    /**
     * A new CustomSmoothScroller is created for each call, aimed at position and started by this
     * layout manager.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = CustomSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }

    fun setSmoothScrollEnabled(enabled: Boolean) {
        smoothScrollEnabled = enabled
    }
}
