package jp.co.weltalin.android.yjtop.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside {@link SlidingTabLayout}: draws the indicator under the selected tab,
 * sliding it toward the next tab while the pager scrolls.
 */
class SlidingTabStrip extends LinearLayout {

    /** The indicator's colour and height and the dividers' height, from the layout's attributes. */
    static class Config {
        int indicatorColor = 0xFFFF0033;
        int indicatorHeight = 6;
        int dividerHeight = 0;
    }

    private final Config config;
    private final Paint indicatorPaint = new Paint();
    private SlidingTabLayout.TabColorizer customTabColorizer;
    private int[] indicatorColors;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context, Config config) {
        super(context);
        setWillNotDraw(false);
        this.config = config;
        indicatorColors = new int[]{config.indicatorColor};
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        invalidate();
    }

    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        int left = selected.getLeft();
        int right = selected.getRight();
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }
        indicatorPaint.setColor(customTabColorizer != null
                ? customTabColorizer.getIndicatorColor(selectedPosition)
                : indicatorColors[selectedPosition % indicatorColors.length]);
        canvas.drawRect(left, getHeight() - config.indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
