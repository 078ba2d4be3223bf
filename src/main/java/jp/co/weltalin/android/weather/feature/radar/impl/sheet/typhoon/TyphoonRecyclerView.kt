/*
 * A RecyclerView that, while enabled through setScrollable, stops the nearest
 * InterceptableFrameLayout ancestor from intercepting its touches, and lets that ancestor
 * intercept again once a downward drag starts with the list at its top. The ancestor is looked up
 * when the view is attached and cleared when it is detached, so dispatchTouchEvent only reaches it
 * while the view is in a window.
 */
package jp.co.weltalin.android.weather.feature.radar.impl.sheet.typhoon

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewParent
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.weather.feature.radar.impl.view.InterceptableFrameLayout

class TyphoonRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    private var downRawY = 0f
    private var interceptableParent: ViewParent? = null
    private var scrollable = false

    /**
     * Walks up through ViewGroup parents only. The search stops with null at the first parent that
     * is neither an InterceptableFrameLayout nor a ViewGroup.
     */
    private fun findInterceptableParent(parent: ViewParent): ViewParent? {
        return when (parent) {
            is InterceptableFrameLayout -> parent
            is ViewGroup -> findInterceptableParent(parent.parent)
            else -> null
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When not scrollable, every event is rejected, including ACTION_DOWN, so the list
        // receives no gesture at all.
        if (!scrollable) {
            return false
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawY = ev.rawY
                interceptableParent?.requestDisallowInterceptTouchEvent(true)
            }
            else -> {
                // Example: a down at rawY 500 and a move at 540 give +40. With a scroll offset of
                // 0, the parent may intercept again; an upward move or a scrolled list keeps the
                // block.
                if (ev.rawY - downRawY > 0 && computeVerticalScrollOffset() == 0) {
                    interceptableParent?.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        interceptableParent = findInterceptableParent(parent)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        interceptableParent = null
    }

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }
}
