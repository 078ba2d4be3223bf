/*
 * Lets a downward drag on the web view move the transition, but only while the web view is
 * scrolled to its top. dispatchTouchEvent records each DOWN point, and onInterceptTouchEvent
 * measures later MOVE events against it. Without webView, MotionLayout's default interception
 * applies.
 */
package jp.co.weltalin.android.yjtop.search.searchbottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.constraintlayout.motion.widget.MotionLayout
import jp.co.weltalin.android.yjtop.R
import kotlin.math.abs

class SearchBottomSheetMotionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    /**
     * These are pixel sizes: the least downward travel needed, and the most sideways travel
     * allowed.
     */
    private val minDragDistance = resources.getDimensionPixelSize(R.dimen.searchTopMinDragDistance)
    private val maxHorizontalDrift = resources.getDimensionPixelSize(R.dimen.searchSearchMaxHorizontalDrift)

    private var downY = 0.0f
    private var downX = 0.0f

    var webView: WebView? = null

    private fun isInsideView(view: View, landingEvent: MotionEvent): Boolean {
        return landingEvent.x > view.left && landingEvent.x < view.right &&
            landingEvent.y > view.top && landingEvent.y < view.bottom
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                downX = ev.x
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val webView = webView ?: return super.onInterceptTouchEvent(event)
        if (!isInsideView(webView, event)) return super.onInterceptTouchEvent(event)
        // WebViewが最上部にあり、下方向へ縦にドラッグされた場合はイベントを横取りする
        if (!webView.canScrollVertically(-1) &&
            event.actionMasked == MotionEvent.ACTION_MOVE &&
            abs(event.x - downX) < maxHorizontalDrift &&
            (event.y - downY) > minDragDistance
        ) {
            // MotionLayout's own handling still runs on this event but its result is ignored.
            // Returning true takes the gesture from the web view.
            super.onInterceptTouchEvent(event)
            return true
        } else {
            // Other touches inside the web view stay with it.
            return false
        }
    }
}
