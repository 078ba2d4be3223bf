/*
 * Routes vertical touch drags through the nested scrolling protocol so that ancestors get first
 * claim before the web view scrolls itself. On a down event it records the y position and starts a
 * vertical nested scroll. On each move it offers the delta to ancestors, subtracts what they
 * consumed and shifts a copy of the event by the window offset. It then reports how much its own
 * scroll could take and what is left below zero. lastY, scrollConsumed and scrollOffset carry
 * state between moves, and an up or cancel event ends the nested scroll.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat
import kotlin.math.max

/**
 * [NestedScrollingChild]を実装したwebview
 *
 * 動作：
 * ユーザーからwebviewへ向けたスクロール操作は
 * このwebviewが祖先である[NestedScrollingParent]へ通知される。
 * 祖先側がスクロールを消費しなかった場合のみ残りのスクロール量が
 * 子Viewであるwebview内部のスクロールイベントとして発行される
 */
class NestedScrollWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InnerScrollableWebView(context, attrs, defStyleAttr), NestedScrollingChild {

    /**
     * Holds the last finger y, corrected by how far the view moved on screen, so that the next
     * move's delta measures finger travel only.
     */
    var lastY: Int = 0
        private set

    private val scrollOffset = IntArray(2)
    private val scrollConsumed = IntArray(2)

    var childHelper: NestedScrollingChildHelper = NestedScrollingChildHelper(this)

    init {
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A copy is shifted and passed on so the caller's event stays untouched, and the copy must
        // be recycled once the superclass is done with it.
        val newEvent = MotionEvent.obtain(event)
        val eventY = newEvent.y.toInt()
        when (newEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                lastY = eventY
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // A positive value means the finger moved up, which scrolls content down; for
                // example lastY 500 and eventY 480 give 20, and if ancestors consume 15 then 5
                // remains.
                var deltaY = lastY - eventY
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1]
                    newEvent.offsetLocation(0f, -scrollOffset[1].toFloat())
                }
                lastY = eventY - scrollOffset[1]
                val oldY = scrollY
                // Scrolling cannot go above the top; with scrollY 3 and deltaY -10, newScrollY is
                // 0, dyConsumed is -3 and dyUnconsumed is -7, which goes to ancestors.
                val newScrollY = max(0, oldY + deltaY)
                val dyConsumed = newScrollY - oldY
                val dyUnconsumed = deltaY - dyConsumed
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastY -= scrollOffset[1]
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopNestedScroll()
        }
        val handled = super.onTouchEvent(newEvent)
        newEvent.recycle()
        return handled
    }
}
