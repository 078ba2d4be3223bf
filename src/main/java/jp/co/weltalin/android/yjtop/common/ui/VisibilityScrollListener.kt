package jp.co.weltalin.android.yjtop.common.ui

import androidx.recyclerview.widget.RecyclerView

/** Tells [onVisibilityChanged] each time the list's visible rows may have changed: a scroll, or a new layout. */
class VisibilityScrollListener(private val onVisibilityChanged: () -> Unit) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = onVisibilityChanged()
}
