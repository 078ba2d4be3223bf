/*
 * Filters touches for the bottom sheet before its children see them. dispatchTouchEvent treats a
 * DOWN and UP that both land inside clickTargetView and move less than 200 px on each axis as a
 * tap, which doOnClickTargetView may consume. onInterceptTouchEvent takes the gesture when the
 * MotionLayout is at rest, the touch is outside bottomSheetAreaView and the sheet is not expanded.
 * onTouchEvent then reports those taken events as unhandled.
 */
package jp.co.weltalin.android.yjtop.search.searchbottomsheet

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import kotlin.math.abs

class SearchBottomSheetContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var downX: Float = 0.0f
    private var downY: Float = 0.0f
    /**
     * Set by a DOWN inside the click target and cleared by a DOWN outside it, so an UP counts as a
     * tap only when its gesture began inside.
     */
    private var isDownInsideClickTarget = false

    var properties: SearchBottomSheetContainerViewProperties? = null

    /**
     * タップ判定用
     *
     * @param startX X座標の開始値
     * @param endX X座標の終了値
     * @param startY Y座標の開始値
     * @param endY Y座標の終了値
     * @return ダウンとアップの間でX座標・Y座標ともにズレが200未満であれば、true
     */
    private fun isTapWithinSlop(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
        // Example: a DOWN at (10, 10) and an UP at (150, 300) give offsets of 140 and 290, so this
        // returns false.
        return abs(startX - endX) < 200.0f && abs(startY - endY) < 200.0f
    }

    private fun isInsideView(view: View, landingEvent: MotionEvent): Boolean {
        // The comparisons are strict, so a point exactly on an edge counts as outside.
        return landingEvent.x > view.left && landingEvent.x < view.right &&
            landingEvent.y > view.top && landingEvent.y < view.bottom
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Without properties, events pass through unchanged.
        val properties = properties ?: return super.dispatchTouchEvent(ev)

        if (isInsideView(properties.clickTargetView, ev)) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                    isDownInsideClickTarget = true
                }
                MotionEvent.ACTION_UP -> {
                    if (isDownInsideClickTarget && isTapWithinSlop(downX, ev.x, downY, ev.y)) {
                        // doOnClickTargetView が true を返した場合はイベントを消費する
                        if (properties.doOnClickTargetView()) {
                            // Returning true keeps the UP from the children, so they never see the
                            // release.
                            return true
                        }
                    }
                }
            }
        } else if (ev.action == MotionEvent.ACTION_DOWN) {
            isDownInsideClickTarget = false
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Without properties every gesture is intercepted, so no child receives touches.
        val properties = properties ?: return true

        // Progress strictly between 0 and 1 means the transition is mid-way; at 0 or 1 it is at
        // rest.
        val isInTransition = (properties.motionLayout.progress > 0.0f
            && properties.motionLayout.progress < 1.0f)
        val isInsideBottomSheetArea = isInsideView(properties.bottomSheetAreaView, ev)
        val isExpanded =
            properties.viewModel.bottomSheetState().value.visibleState() == BottomSheetVisibleState.EXPANDED

        return if (isInTransition || isInsideBottomSheetArea || isExpanded) {
            super.onInterceptTouchEvent(ev)
        } else {
            // 遷移中でなく、ボトムシート領域外かつ展開状態でない場合はイベントを横取りする
            true
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    data class SearchBottomSheetContainerViewProperties(
        val viewModel: SearchBottomSheetViewModel,
        val motionLayout: MotionLayout,
        val bottomSheetAreaView: View,
        val clickTargetView: View,
        val doOnClickTargetView: () -> Boolean
    )
}
