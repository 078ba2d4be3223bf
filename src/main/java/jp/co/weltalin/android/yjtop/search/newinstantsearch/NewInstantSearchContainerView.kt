/*
 * Routes touches for the instant search container: a tap on a configured target view can be
 * consumed by a callback. Touches are also taken from children unless a transition is running, the
 * touch is in the bottom sheet area, or the view model reports the sheet expanded. Everything
 * depends on properties being set from outside; until then, dispatch passes straight through and
 * every touch is intercepted.
 */
package jp.co.weltalin.android.yjtop.search.newinstantsearch

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import kotlin.math.abs

class NewInstantSearchContainerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // クリック判定用のタッチ開始座標
    private var downX: Float = 0f
    private var downY: Float = 0f
    /**
     * Whether the current gesture's ACTION_DOWN fell inside the click target. It is set on every
     * down, so a gesture that starts outside and ends inside is not treated as a tap.
     */
    private var isDownInside: Boolean = false

    var properties: InstantSearchContainerViewProperties? = null
    /**
     * Both axes must move less than 200. For example, down (100,100) and up (250,150) give 150 and
     * 50, which is a tap, while up at (350,100) gives 250 and is not.
     */
    private fun isWithinTapSlop(downX: Float, upX: Float, downY: Float, upY: Float): Boolean {
        val xDiff = abs(downX - upX)
        val yDiff = abs(downY - upY)
        return xDiff < 200F && yDiff < 200F
    }

    /**
     * The comparisons are strict, so edges count as outside: for a child spanning left 0 to right
     * 100, x = 0 is not inside.
     */
    private fun isTouchInside(child: View, ev: MotionEvent): Boolean {
        return (ev.x > child.left
                && ev.x < child.right
                && ev.y > child.top
                && ev.y < child.bottom)
    }

    // clickTargetView上でのタップを検出し、doOnClickTargetViewがtrueを返したらイベントを消費する
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val p = properties ?: return super.dispatchTouchEvent(ev)

        if (ev.action == MotionEvent.ACTION_DOWN) {
            isDownInside = isTouchInside(p.clickTargetView, ev)
        }
        // Events outside the target skip the bookkeeping below, so downX and downY change only for
        // downs inside it.
        if (!isTouchInside(p.clickTargetView, ev)) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_UP -> {
                if (isDownInside && isWithinTapSlop(downX, ev.x, downY, ev.y)) {
                    // Returning true consumes the up so children never see it; if the callback
                    // returns false, the event is dispatched normally.
                    if (p.doOnClickTargetView()) return true
                }
            }
        }

        return super.dispatchTouchEvent(ev)
    }

    // アニメーション中・ボトムシート領域内・展開中のいずれでもなければタッチを奪う
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val p = properties ?: return true
        // Progress strictly between 0 and 1 means a transition is in flight; the end states 0 and
        // 1 count as not animating.
        val isAnimating = p.motionLayout.progress > 0 && p.motionLayout.progress < 1
        val isTouchInsideBottomSheetArea = isTouchInside(p.bottomSheetAreaView, ev)
        val isExpanded = p.viewModel.bottomSheetState.value.transactionState ==
                BottomSheetTransactionState.EXPANDED
        return if (isAnimating || isTouchInsideBottomSheetArea || isExpanded) {
            super.onInterceptTouchEvent(ev)
        } else {
            true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Touches this view intercepts are declined here rather than handled by it.
        return false
    }

    data class InstantSearchContainerViewProperties(
            val viewModel: NewInstantSearchViewModel,
            val motionLayout: MotionLayout,
            val bottomSheetAreaView: View,
            val clickTargetView: View,
            val doOnClickTargetView: () -> Boolean
    )
}
