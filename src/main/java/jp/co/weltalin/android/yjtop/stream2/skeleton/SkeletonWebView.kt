/*
 * WebView that shares touch scrolling with its parent. On touch down it asks the parent not to
 * intercept events, and once the page hits a scroll edge it drops that request so the parent can
 * take over the gesture. The callSuper methods run the base handlers directly.
 */
package jp.co.weltalin.android.yjtop.stream2.skeleton

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import jp.co.weltalin.android.yjtop.common.ui.YJWebView

class SkeletonWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : YJWebView(context, attrs, defStyle) {

    fun callSuperOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    fun callSuperTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(ev)
    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (clampedX || clampedY) {
            // Undoes the request made on ACTION_DOWN once the page is clamped at an edge.
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        callSuperOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // This keeps the parent from taking the gesture before the page scrolls.
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return callSuperTouchEvent(ev)
    }
}
