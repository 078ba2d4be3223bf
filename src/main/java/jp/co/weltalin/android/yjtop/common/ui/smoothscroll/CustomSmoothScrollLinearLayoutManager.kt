/*
 * A vertical linear layout manager whose smooth scrolls use CustomSmoothScroller, so the target
 * item stops at the start of the list.
 */
package jp.co.weltalin.android.yjtop.common.ui.smoothscroll

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The one-column list of [CustomSmoothScrollGridLayoutManager]: smooth scrolls go through [CustomSmoothScroller]. */
class CustomSmoothScrollLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {

    /**
     * A new scroller is built for each call, and state is not consulted.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val smoothScroller = CustomSmoothScroller(recyclerView.context)
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}
