/*
 * Checks that NestedScrollWebView passes a downward drag to an enclosing NestedScrollView when the
 * page itself is already at its top. A 300 px web view sits above a 2000 px filler in a vertical
 * layout, and the scroller starts at offset 300. Synthetic down, move and up events are then fed
 * straight to the web view.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NestedScrollWebViewTest {

    /**
     * Builds a one-pointer event at x = 10, with down time and event time both set to now, and
     * delivers it straight to onTouchEvent without going through dispatch. The event is recycled
     * afterwards because it comes from the MotionEvent pool.
     */
    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, 10f, y, 0)
        view.onTouchEvent(event)
        event.recycle()
    }

    @Test
    fun pullingDownAtThePageTopScrollsTheEnclosingScroller() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = NestedScrollWebView(activity)
        val scroller = NestedScrollView(activity).apply {
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, 300))
                addView(View(activity), LinearLayout.LayoutParams(MATCH_PARENT, 2000))
            })
        }
        activity.setContentView(scroller)
        // Idles the main looper so that layout has run before scrollTo; without measured content
        // the scroller could not move to 300.
        ShadowLooper.idleMainLooper()
        scroller.scrollTo(0, 300)

        // The finger goes from y = 100 to y = 200. This is a 100 px pull downward, which asks for
        // content above the current view.
        touch(webView, MotionEvent.ACTION_DOWN, 100f)
        touch(webView, MotionEvent.ACTION_MOVE, 200f)
        touch(webView, MotionEvent.ACTION_UP, 200f)

        // The page itself is at its top, so the whole 100 px pull goes to the enclosing scroller.
        assertEquals(0, webView.scrollY)
        // 300 − 100 = 200: the scroller gives back exactly the 100 px pulled, while the web view's
        // own scrollY stays at 0.
        assertEquals(200, scroller.scrollY)
    }
}
