/*
 * Draws a vertical step indicator: a dot for each entry of type STEP and a vertical bar for each
 * entry of type PROGRESS, all centred on one column at centerX. Sizes and colors are read once
 * from styled attributes in the constructor, with raw pixel and ARGB fallbacks. setSteps stores
 * the list and schedules a redraw. onDraw then draws every bar first and every dot second, so dots
 * are painted over the bar ends, and each shape's height comes from the entry's index in the list.
 */
package jp.co.weltalin.android.yjtop.pushlist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.List;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.Stepper;

public class StepView extends View {

    // 点のサイズ
    private int dotRadius;

    /**
     * Used only for FAILURE dots: a white circle of this radius is drawn inside the active-colored
     * dot, which leaves a ring.
     */
    private int innerDotRadius;

    // 縦軸
    private int centerX;

    // 上部オフセット
    private int topOffset;

    // ステップ間隔
    private int stepSpacing;

    // バーの幅
    private int progressWidth;

    /**
     * The active color fills SUCCESS dots, the FAILURE ring and the filled part of each bar; the
     * inactive color is used for every other dot and for the unfilled bar.
     */
    int activeColor;
    int inactiveColor;

    private List<Stepper.Step> steps;

    public StepView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor no attributes are read, so every dimension and color stays 0.
        if (isInEditMode()) return;
        // With no attributes every field stays 0, so dots have zero radius and both colors are
        // fully transparent.
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.s2, defStyleAttr, 0);

            if (typedArray != null) {
                // The fallbacks are raw pixel counts, not dp, so their on-screen size depends on
                // screen density.
                dotRadius = typedArray.getDimensionPixelSize(R.styleable.s2_s2_dot_radius, 6);
                innerDotRadius = typedArray.getDimensionPixelSize(R.styleable.s2_s2_inner_dot_radius, 4);
                centerX = typedArray.getDimensionPixelSize(R.styleable.s2_s2_center_x_offset, 44);
                topOffset = typedArray.getDimensionPixelSize(R.styleable.s2_s2_top_offset, 10);
                stepSpacing = typedArray.getDimensionPixelSize(R.styleable.s2_s2_step_spacing, 52);
                progressWidth = typedArray.getDimensionPixelSize(R.styleable.s2_s2_progress_width, 4);
                activeColor = typedArray.getColor(R.styleable.s2_s2_dot_active_color, 0xffff0000);
                inactiveColor = typedArray.getColor(R.styleable.s2_s2_dot_inactive_color, 0xffcccccc);

                typedArray.recycle();
            }
        }
    }

    private void drawStepDot(Canvas canvas, Stepper.Step.Status status, int index) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // Index 0 and index 1 land on the same y. With topOffset 10 and stepSpacing 52, indices 0,
        // 1, 2 and 3 give y = 10, 10, 62 and 114.
        final int fixedIndex = (index > 0) ? index - 1 : index; // 0 は幅を取らない
        final float offset = topOffset + (stepSpacing * fixedIndex);

        int color = inactiveColor;
        if (status == Stepper.Step.Status.FAILURE) {
            paint.setColor(activeColor);
            canvas.drawCircle(centerX, offset, dotRadius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX, offset, innerDotRadius, paint);
        } else {
            if (status == Stepper.Step.Status.SUCCESS) {
                color = activeColor;
            }
            paint.setColor(color);
            canvas.drawCircle(centerX, offset, dotRadius, paint);
        }
    }

    private void drawProgressBar(Canvas canvas, int progress, int index) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The bar runs from the y of index-1 to the y of index, with no index adjustment. With
        // topOffset 10 and spacing 52, a bar at index 1 spans 10 to 62, which is the y of the dots
        // at index 0 and index 2.
        float fullBarTop = topOffset + (stepSpacing * (index - 1));
        float fullBarBottom = topOffset + (stepSpacing * index);
        // Centres the bar on centerX: centerX 44 and width 4 give left 42 and right 46.
        float fullBarLeft = (centerX - progressWidth / 2f);
        float fullBarRight = fullBarLeft + progressWidth;

        float barHeight = fullBarBottom - fullBarTop;
        // progress is read as a percentage of the segment height, filled from the top: 50 on a
        // 52px segment fills 26px.
        float barHeightActive = barHeight * (progress / 100f);
        float progressBarBottom = fullBarTop + barHeightActive;

        // full bar
        paint.setColor(inactiveColor);
        // The full inactive bar is drawn first so that the active part can be painted over its top
        // portion.
        canvas.drawRect(fullBarLeft, fullBarTop, fullBarRight, fullBarBottom, paint);

        // active bar
        paint.setColor(activeColor);
        canvas.drawRect(fullBarLeft, fullBarTop, fullBarRight, progressBarBottom, paint);
    }

    public void setSteps(List<Stepper.Step> steps) {
        this.steps = steps;
        // The list is stored as given, not copied, so changes made to it later appear on the next
        // redraw.
        invalidate();
    }

    /**
     * New Paint objects are allocated on every draw, which is why the allocation lint warning is
     * suppressed.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setSteps has supplied a non-null list.
        if (steps == null) return;

        // プログレス
        for (int i = 0; i < steps.size(); i++) {
            Stepper.Step step = steps.get(i);
            if (step.type == Stepper.Step.Type.PROGRESS) {
                drawProgressBar(canvas, step.progress, i);
            }
        }

        // ステップ
        for (int i = 0; i < steps.size(); i++) {
            Stepper.Step step = steps.get(i);
            if (step.type == Stepper.Step.Type.STEP) {
                drawStepDot(canvas, step.status, i);
            }
        }
    }
}
