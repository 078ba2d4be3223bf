/*
 * Keeps the pager's position and fractional offset, and on each draw paints one rectangle along
 * the strip's bottom edge between the selected tab's bounds and the next tab's. Colours come from
 * a TabColorizer when one is set, and otherwise from arrays cycled by tab position.
 */
package jp.co.weltalin.android.stream.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside {@link SlidingTabLayout}. Draws the indicator under the selected tab,
 * sliding it toward the next tab while the pager scrolls.
 */
class SlidingTabStrip extends LinearLayout {

    private final IndicatorStyle indicatorStyle;
    private final Paint indicatorPaint = new Paint();
    private TabColorizer customTabColorizer;
    private int[] indicatorColors;
    private int[] dividerColors;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context, IndicatorStyle indicatorStyle) {
        super(context);
        // As a ViewGroup, LinearLayout skips onDraw by default; without this call the indicator
        // would never be painted.
        setWillNotDraw(false);
        this.indicatorStyle = indicatorStyle;
        indicatorColors = new int[]{indicatorStyle.selectedIndicatorColor};
    }

    void setCustomTabColorizer(TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // Setting plain colours drops any colorizer, so whichever setter ran last decides the
        // colours.
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        customTabColorizer = null;
        dividerColors = colors;
        invalidate();
    }

    int getDividerColor(int position) {
        if (customTabColorizer != null) {
            return customTabColorizer.getDividerColor(position);
        }
        // Colours repeat by position: with two colours, tab 3 gets the second one. With no divider
        // colours the result is 0, which is transparent.
        return dividerColors == null ? 0 : dividerColors[position % dividerColors.length];
    }

    int getIndicatorColor(int position) {
        if (customTabColorizer != null) {
            return customTabColorizer.getIndicatorColor(position);
        }
        return indicatorColors[position % indicatorColors.length];
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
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
        // Blends linearly toward the next tab: an offset of 0.25, a left edge of 0 and a next left
        // edge of 200 give 50. The last tab has no next tab and keeps its own bounds.
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }
        int padding = indicatorStyle.selectedIndicatorPadding;
        // The colour follows the selected position only and is not blended toward the next tab.
        indicatorPaint.setColor(getIndicatorColor(selectedPosition));
        canvas.drawRect(left + padding, getHeight() - indicatorStyle.selectedIndicatorThickness,
                right - padding, getHeight(), indicatorPaint);
    }
}
