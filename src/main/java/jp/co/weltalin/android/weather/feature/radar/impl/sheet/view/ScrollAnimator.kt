package jp.co.weltalin.android.weather.feature.radar.impl.sheet.view

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator

/**
 * Moves the time slider's content from one x to another over a time (TimeSeekScrollView's smooth
 * scroll and snap); a new move or [cancel] stops the one running.
 */
class ScrollAnimator {
    private var animator: ValueAnimator? = null

    fun animate(
        smoothScrollUpdateListener: (Float) -> Unit,
        fromOffsetPixel: Float,
        toOffsetPixel: Float,
        duration: Long,
    ) {
        cancel()
        animator = ValueAnimator.ofFloat(fromOffsetPixel, toOffsetPixel).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { smoothScrollUpdateListener(it.animatedValue as Float) }
            start()
        }
    }

    fun cancel() {
        animator?.cancel()
        animator = null
    }
}
