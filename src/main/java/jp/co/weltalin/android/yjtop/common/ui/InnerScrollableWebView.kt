/*
 * A web view that takes its touches from a scrolling parent on each press. It hands them back once
 * its own scroll hits an edge. The superOn* methods call YJWebView's implementations directly, and
 * the overrides run through them.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

open class InnerScrollableWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : YJWebView(context, attrs, defStyle) {

    fun superOnOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean
    ) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    fun superOnTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }

    // Once the scroll reaches an edge, let the parent intercept touches again
    public override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        // A clamped axis means the scroll reached its limit on that axis.
        if (clampedX || clampedY) {
            parent?.requestDisallowInterceptTouchEvent(false)
        }

        superOnOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only ACTION_DOWN claims the gesture; later events keep whatever the overscroll check
        // last set.
        if (event.action == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        return superOnTouchEvent(event)
    }
}
