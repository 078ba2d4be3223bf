/*
 * Draws a gradient band that sweeps left to right across the view, over and over, while the view
 * is attached to a window. The band's width and two colors come from XML attributes read once in
 * the constructor. Attaching starts a fresh animator whose value, stored in progress, moves the
 * band on every frame. Detaching cancels the animator, and visibility changes pause or resume it.
 */
package jp.co.weltalin.android.yjtop.pacific.instantsearch;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import jp.co.weltalin.android.yjtop.R;

public class WaveView extends View {

    private final Paint paint;
    /**
     * Band width in pixels, from attribute index 2; with the default of 0 the band has no width.
     */
    private final float waveWidth;
    /**
     * Last animated value, from 0 to 1, written by updateProgress and read in onDraw.
     */
    private float progress;
    private Animator animator;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WaveView, 0, 0);
        waveWidth = typedArray.getDimension(2, 0);
        int centerColor = typedArray.getColor(0, 0);
        int edgeColor = typedArray.getColor(1, 0);
        typedArray.recycle();

        // The gradient runs from color index 0 at x 0 to index 1 at half the band width. MIRROR
        // reflects it, so both edges of the band show index 0 and its middle shows index 1.
        LinearGradient gradient = new LinearGradient(0, 0, waveWidth / 2, 0,
                centerColor, edgeColor, Shader.TileMode.MIRROR);

        paint = new Paint();
        paint.setShader(gradient);
    }

    private Animator createAnimator() {
        ValueAnimator animation = ValueAnimator.ofFloat(0.0F, 1.0F);
        animation.setDuration(700L);
        // Each 700 ms pass from 0 to 1 restarts without end, so the sweep stops only when
        // cancelled or paused.
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setRepeatMode(ValueAnimator.RESTART);
        animation.addUpdateListener(animator -> WaveView.this.updateProgress(animator));
        return animation;
    }

    private void updateProgress(ValueAnimator animator) {
        progress = (float) animator.getAnimatedValue();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is made on every attach because detach cancels the old one and drops it.
        animator = createAnimator();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator != null && animator.isRunning()) {
            canvas.save();
            // Moves the band from -waveWidth up to the view width. For a 400 px view and a 100 px
            // band, progress 0 gives x -100 (fully off the left edge) and 1 gives 500 (fully off
            // the right edge).
            canvas.translate((getWidth() + 2 * waveWidth) * progress - waveWidth, 0.0F);
            canvas.drawRect(0, 0, waveWidth, getHeight(), paint);
            canvas.restore();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Visibility can change before attach or after detach, when no animator exists.
        if (animator == null) return;

        if (visibility == VISIBLE) {
            animator.resume();
        } else {
            animator.pause();
        }
    }
}
