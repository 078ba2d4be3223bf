/*
 * A FrameLayout wrapped around a MotionLayout bottom sheet that routes touches between the sheet
 * and whatever lies beneath. dispatchTouchEvent turns a down/up pair inside the optional trigger
 * view into a click callback. onInterceptTouchEvent uses shouldIntercept to choose between leaving
 * events with the children and taking them itself. Because onTouchEvent returns false, events the
 * container takes are reported as unhandled to its parent. Both paths read the shared properties
 * field.
 */
package jp.co.weltalin.android.yjtop.common.ui.motionbottomsheet

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.motion.widget.MotionLayout


class MotionBottomSheetContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Supplied by the owner: the sheet's MotionLayout, the area counted as the sheet, an optional
     * click trigger and callbacks for the click and the current expand state.
     */
    data class Properties(
        val motionLayout: MotionLayout,
        val bottomSheetAreaView: View,
        val transitionTriggerView: View?,
        val doOnTransitionTriggerViewClick: () -> Boolean,
        val getExpandState: () -> BottomSheetExpandState
    )

    var properties: Properties? = null
    private var downX = 0f
    private var downY = 0f
    private var isDownInsideTrigger = false

    /**
     * True when children should keep the event: the sheet is mid-transition (progress strictly
     * between 0 and 1, such as 0.4), the touch is inside bottomSheetAreaView, or the sheet reports
     * EXPANDED.
     */
    fun shouldIntercept(properties: Properties, ev: MotionEvent): Boolean {
        val isInTransition =
            properties.motionLayout.progress > 0f && properties.motionLayout.progress < 1f
        val isBottomSheetViewAreaTouched =
            TouchHelper.isInsideView(properties.bottomSheetAreaView, ev)
        val isExpanded =
            properties.getExpandState() == BottomSheetExpandState.EXPANDED
        return isInTransition || isBottomSheetViewAreaTouched || isExpanded

    }


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // Without properties or a trigger view, no click detection happens and the event is
        // dispatched normally.
        val properties = this.properties ?: return super.dispatchTouchEvent(ev)

        val transitionTriggerView = properties.transitionTriggerView ?: return super.dispatchTouchEvent(ev)

        if (!TouchHelper.isInsideView(transitionTriggerView, ev)) {
            // A down outside the trigger clears the flag, so a later up inside it cannot count as
            // a click.
            if (ev.action == MotionEvent.ACTION_DOWN) isDownInsideTrigger = false
            return super.dispatchTouchEvent(ev)
        }

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                isDownInsideTrigger = true
            }
            MotionEvent.ACTION_UP -> {
                val upX = ev.x
                val upY = ev.y
                // A click needs the gesture to have started inside the trigger and to pass
                // TouchHelper.isClick on the down and up coordinates.
                val isClick = isDownInsideTrigger && TouchHelper.isClick(downX, upX, downY, upY)
                if (!isClick) return super.dispatchTouchEvent(ev)
                val result = properties.doOnTransitionTriggerViewClick.invoke()
                // If the callback returns true, the up is consumed here and children never see it;
                // otherwise it is dispatched as usual.
                if (result) return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val properties = this.properties ?: kotlin.run {
            // With no properties, every event is taken from the children.
            return true
        }
        // When shouldIntercept holds, FrameLayout's default interception applies; otherwise
        // returning true takes the gesture from the children.
        if (shouldIntercept(properties, ev)) return super.onInterceptTouchEvent(ev)

        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves intercepted events unhandled, so they go back to the parent
        // instead of being consumed here.
        return false
    }


}
