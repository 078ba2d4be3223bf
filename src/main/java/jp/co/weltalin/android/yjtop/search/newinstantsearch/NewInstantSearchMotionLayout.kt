/*
 * Lets the WebView keep vertical drags it can still scroll, and hands a downward pull to the
 * MotionLayout transition once the WebView is at its top. dispatchTouchEvent records each
 * gesture's start before interception is decided, so later moves can be compared against it.
 */
package jp.co.weltalin.android.yjtop.search.newinstantsearch

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.constraintlayout.motion.widget.MotionLayout

class NewInstantSearchMotionLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    var webView: WebView? = null

    private var downY: Float = 0f

    private fun isTouchInside(child: View, ev: MotionEvent): Boolean {
        return (ev.x > child.left
                && ev.x < child.right
                && ev.y > child.top
                && ev.y < child.bottom)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        ev.let {
            // The start is recorded here rather than in onInterceptTouchEvent, so it is set for
            // every gesture, including ones children handle.
            if (it.action == MotionEvent.ACTION_DOWN) downY = it.y
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * WebView上のタッチで、WebViewが最上部までスクロール済みかつ下方向へのドラッグの場合のみInterceptする。
     * WebView上のそれ以外のタッチはInterceptしない。
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val wv = webView ?: return super.onInterceptTouchEvent(event)
        return if (!isTouchInside(wv, event))
            super.onInterceptTouchEvent(event)
        else {
            val canScrollUp = wv.canScrollVertically(-1)
            // A pull down means the move is below the start: down at y 300 then a move at 320
            // qualifies, and a move at 280 does not.
            val isPulledDown = event.actionMasked == MotionEvent.ACTION_MOVE && downY < event.y
            if (!canScrollUp && isPulledDown) {
                // Super still runs so MotionLayout sees the event, but its answer is replaced by
                // true.
                super.onInterceptTouchEvent(event)
                true // Interceptのtrue/false
            } else false
        }
    }

}
