package jp.co.weltalin.android.yjtop.browser

import android.view.View

/** Hands a view's scrolls to each of [listeners] (a view keeps one scroll listener). */
class CompositeScrollListener(private vararg val listeners: View.OnScrollChangeListener) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) =
        listeners.forEach { it.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY) }
}
