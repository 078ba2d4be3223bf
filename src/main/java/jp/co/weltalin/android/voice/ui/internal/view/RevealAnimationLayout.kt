/*
 * Shows or hides its children with either a circular reveal, which clips drawing to a growing or
 * shrinking circle, or a linear alpha fade. The public methods wait until the view has a nonzero
 * size, then build one ValueAnimator that replaces any running one. During a circular run, draw
 * clips to the animator's current radius and the layout takes touches away from its children. The
 * end or cancel callback notifies the listener and makes the view invisible after a hide.
 */
package jp.co.weltalin.android.voice.ui.internal.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

internal class RevealAnimationLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    private val clipPath = Path()
    /**
     * Below this radius draw skips the children entirely; 10 dp, so 30 px at density 3.
     */
    private val minRadius = MIN_RADIUS_DP * context.resources.displayMetrics.density
    /**
     * Only the circular path sets this flag, so touches are intercepted only during a circular
     * reveal or hide.
     */
    private var animating = false
    private var animator: ValueAnimator? = null

    /**
     * Circle center, stored by animateCircular and read by draw on each frame.
     */
    private var centerX = 0f
    private var centerY = 0f

    /**
     * Gives the distance to the farthest corner, so the circle covers the whole view at its end
     * value.
     */
    private fun maxRadius(x: Float, y: Float): Float {
        val w = width.toFloat()
        val h = height.toFloat()
        // Distance from the point to the farther edge along one axis
        fun size(x: Float, length: Float): Float {
            // For a 1000-wide view, x = 300 gives 700 and x = 800 gives 800.
            return if (x > length / 2f) x else (length - x)
        }
        // At the center of a 600x800 view this is hypot(300, 400) = 500.
        return Math.hypot(size(x, w).toDouble(), size(y, h).toDouble()).toFloat()
    }

    private fun animateCircular(show: Boolean, x: Float, y: Float, listener: AnimationEndCallback?) {
        // Cancelling runs the old run's end callback, which clears animating and notifies that
        // run's listener.
        animator?.let { animation ->
            if (animation.isRunning) {
                animation.cancel()
            }
        }
        if (show) visibility = View.VISIBLE
        centerX = x
        centerY = y
        val maxRadius = maxRadius(x, y)
        // A show grows the radius from 0 to the maximum, and a hide shrinks it back to 0.
        animator = if (show) ValueAnimator.ofFloat(0f, maxRadius) else ValueAnimator.ofFloat(maxRadius, 0f)
        animator?.let { animation ->
            animation.duration = ANIMATION_DURATION
            if (show) {
                animation.interpolator = AccelerateInterpolator()
            } else {
                animation.interpolator = DecelerateInterpolator()
            }
            // Each frame redraws so that draw reads the new animatedValue as the radius.
            animation.addUpdateListener { invalidate() }
            animation.addListener(object : AnimationEndListener() {
                override fun onFinished() {
                    animating = false
                    listener?.onAnimationEnd()
                    if (!show) {
                        visibility = View.INVISIBLE
                    }
                }
            })
            // This is set before start so that draw and onInterceptTouchEvent see the run from its
            // first frame.
            animating = true
            animation.start()
        }
    }

    private fun animateFade(show: Boolean, listener: AnimationEndCallback?) {
        animator?.let { animation ->
            if (animation.isRunning) {
                animation.cancel()
            }
        }
        if (show) visibility = View.VISIBLE
        animator = (if (show) ValueAnimator.ofFloat(0f, 1f) else ValueAnimator.ofFloat(1f, 0f)).apply {
            duration = ANIMATION_DURATION
            interpolator = LinearInterpolator()
            addUpdateListener {
                alpha = it.animatedValue as Float
            }
            addListener(object : AnimationEndListener() {
                override fun onFinished() {
                    // Resets alpha to opaque so a later circular run or show does not stay faded.
                    alpha = 1f
                    listener?.onAnimationEnd()
                    if (!show) {
                        visibility = View.INVISIBLE
                    }
                }
            })
        }.also {
            it.start()
        }
    }

    /**
     * Defers the runnable while either dimension is zero, because maxRadius needs the real size.
     */
    private fun runWhenLaidOut(runnable: Runnable) {
        if (width == 0 || height == 0) {
            viewTreeObserver.addOnGlobalLayoutListener(RevealLayoutListener(runnable, this))
        } else {
            runnable.run()
        }
    }

    override fun draw(canvas: Canvas) {
        canvas.save()
        if (animating) {
            animator?.let {
                if (it.isRunning) {
                    val radius = it.animatedValue as Float
                    // Below 10 dp nothing is drawn, so the start of a show and the tail of a hide
                    // look empty. The restore before returning keeps save and restore balanced.
                    if (radius < minRadius) {
                        canvas.restore()
                        return
                    }
                    clipPath.reset()
                    clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW)
                    canvas.clipPath(clipPath)
                }
            }
        }
        super.draw(canvas)
        canvas.restore()
    }

    fun hideCircular(x: Float, y: Float, listener: AnimationEndCallback?) {
        runWhenLaidOut(Runnable { animateCircular(false, x, y, listener) })
    }

    /**
     * Blocks touches to the children for a whole circular run, whatever the superclass decides.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercept = super.onInterceptTouchEvent(ev)
        return animating || intercept
    }

    fun hideFade(listener: AnimationEndCallback?) {
        runWhenLaidOut(Runnable { animateFade(false, listener) })
    }

    fun showImmediately() {
        animator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        // This comes after the cancel, so it overrides the INVISIBLE that a cancelled hide's
        // callback sets.
        visibility = View.VISIBLE
    }

    fun showCircular(x: Float, y: Float, listener: AnimationEndCallback?) {
        visibility = View.VISIBLE
        runWhenLaidOut(Runnable { animateCircular(true, x, y, listener) })
    }

    fun showFade(listener: AnimationEndCallback?) {
        visibility = View.VISIBLE
        runWhenLaidOut(Runnable { animateFade(true, listener) })
    }

    /**
     * Sends both a normal end and a cancel to one onFinished, so cleanup runs however a run stops.
     */
    private abstract class AnimationEndListener : AnimatorListenerAdapter() {
        protected abstract fun onFinished()

        override fun onAnimationEnd(animation: Animator) {
            onFinished()
        }

        override fun onAnimationCancel(animation: Animator) {
            onFinished()
        }
    }

    companion object {
        /**
         * Duration in milliseconds, shared by the circular and fade runs.
         */
        private const val ANIMATION_DURATION = 200L
        private const val MIN_RADIUS_DP = 10
    }
}
