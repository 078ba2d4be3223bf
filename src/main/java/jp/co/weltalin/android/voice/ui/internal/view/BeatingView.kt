/*
 * Draws one filled circle whose radius grows from 60% to 100% of half the view's smaller side as
 * level goes from 0 to 1. addBeat changes level only between startBeating and stopBeating or
 * resetToMic, and not after pauseAnimation. startAnimation eases level back to 0.
 */
package jp.co.weltalin.android.voice.ui.internal.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import jp.co.weltalin.android.voice.ui.BeatConfig

/**
 * The listening indicator: a circle around the microphone whose size follows the voice volume
 * (addBeat, 0..1) while beating; resetToMic shows the resting microphone.
 */
internal class BeatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var level = 0f
    private var beating = false
    private var paused = false
    private var animator: ValueAnimator? = null

    fun setConfig(config: BeatConfig) {
        paint.color = config.startButtonColor
        invalidate()
    }

    fun resetToMic() {
        beating = false
        level = 0f
        invalidate()
    }

    fun pauseAnimation() {
        paused = true
    }

    fun startBeating() {
        paused = false
        beating = true
        invalidate()
    }

    fun stopBeating() {
        beating = false
        level = 0f
        invalidate()
    }

    /** Shrinks the beat back to rest, then tells the listener. */
    fun startAnimation(listener: AnimationEndCallback?) {
        // Cancelling an earlier run also makes it report onAnimationEnd to its own listener, since
        // Animator.cancel ends the animation.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(level, 0f).apply {
            duration = 200L
            addUpdateListener { level = it.animatedValue as Float; invalidate() }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    listener?.onAnimationEnd()
                }
            })
            start()
        }
    }

    fun addBeat(value: Float) {
        // The value is stored as given, without bounding.
        if (!beating || paused) return
        level = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 2f
        // For a 200×100 view, r is 50, so the circle's radius is 30 at rest and 50 at level 1.
        canvas.drawCircle(width / 2f, height / 2f, r * (0.6f + 0.4f * level), paint)
    }
}
