/*
 * Draws a gradient band of width waveWidth that sweeps from off-screen left to off-screen right
 * every 700ms and repeats. The animator is created on attach and cancelled on detach. It is paused
 * and resumed as visibility changes, and onDraw paints only while it is running.
 */
package jp.co.weltalin.android.yjtop.common.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import jp.co.weltalin.android.yjtop.R

class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object

    private val waveWidth: Float
    private val paint: Paint
    var animator: Animator? = null

    private var progress: Float = 0f

    init {
        // Attributes are read by position in the WaveView styleable: 0 is the start color, 1 is
        // the end color and 2 is the band width, each defaulting to 0.
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.WaveView, 0, 0)
        waveWidth = styledAttributes.getDimension(
            2,
            0f
        )
        val startColor = styledAttributes.getColor(0, 0)
        val endColor = styledAttributes.getColor(1, 0)
        styledAttributes.recycle()

        // MIRROR tiling runs start→end over the first half of the band and end→start over the
        // second half. For waveWidth 100, the start color sits at 0 and 100 and the end color at
        // 50.
        val shader = LinearGradient(0f, 0f, waveWidth / 2, 0f, startColor, endColor, Shader.TileMode.MIRROR)
        paint = Paint().apply {
            this.shader = shader
        }
    }

    private fun createAnimator(): Animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 700
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART

        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator = createAnimator()
        animator?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        animator?.takeIf { it.isRunning }?.let {
            canvas.save()
            // For width 300 and waveWidth 100, progress 0 shifts to -100, 0.5 to 150 and 1 to 400,
            // so the band begins and ends fully outside the view. The shader moves with the
            // canvas, so the gradient travels with the band.
            canvas.translate(progress * (width + waveWidth * 2) - waveWidth, 0f)
            canvas.drawRect(0f, 0f, waveWidth, height.toFloat(), paint)
            canvas.restore()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Visibility changes before attach, or after detach, find no animator and are ignored.
        val innerAnimator = animator ?: return
        if (visibility == VISIBLE) {
            innerAnimator.resume()
        } else {
            innerAnimator.pause()
        }
    }
}
