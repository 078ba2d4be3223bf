/*
 * Draws, beneath a row of tab views, a line across the whole row and an indicator bar under the
 * selected tab that slides toward the next tab as the pager scrolls. The owning layout sets the
 * colours, either as fixed arrays or as a colorizer, and the setter called last wins. It also
 * reports scroll progress through onPageScrolled. Each setter only stores its state and
 * invalidates, and onDraw reads all of it on the next frame.
 */
package jp.co.weltalin.android.yjtop.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside {@link SlidingTabLayout}: draws the indicator under the selected tab,
 * sliding toward the next tab while the pager scrolls, and a line under the whole row.
 */
class SlidingTabStrip extends LinearLayout {

    /** The look SlidingTabLayout reads from its attributes. */
    static class Config {
        /**
         * Default indicator colour, used until setSelectedIndicatorColors or a colorizer replaces
         * it.
         */
        int indicatorColor = 0xFF33B5E5;
        /**
         * Heights are in pixels, because onDraw subtracts them from the view height unchanged.
         */
        int indicatorHeight = 6;
        int dividerHeight = 1;
    }

    private final Config config;
    /**
     * One Paint serves both rectangles and is recoloured before each one is drawn.
     */
    private final Paint paint = new Paint();
    private SlidingTabLayout.TabColorizer customTabColorizer;
    /**
     * Picked by tab position modulo the array length, so colours repeat across tabs.
     */
    private int[] indicatorColors;
    private int[] dividerColors;
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context, Config config) {
        super(context);
        // LinearLayout skips onDraw unless this is cleared, so neither the line nor the indicator
        // would appear.
        setWillNotDraw(false);
        this.config = config;
        // Starts with the config colour, so indicatorColor has a value before any setter runs.
        indicatorColors = new int[]{config.indicatorColor};
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors) {
        // The colorizer takes priority in both colour lookups, so it is cleared to let the arrays
        // apply.
        customTabColorizer = null;
        indicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors) {
        customTabColorizer = null;
        dividerColors = colors;
        invalidate();
    }

    /**
     * position is the left page of the scroll, and positionOffset is the fraction, from 0 to 1,
     * moved toward the next page.
     */
    void onPageScrolled(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        return customTabColorizer != null ? customTabColorizer.getIndicatorColor(position)
                : indicatorColors[position % indicatorColors.length];
    }

    private int dividerColor(int position) {
        // With neither a colorizer nor divider colours, the line gets colour 0 and so stays
        // invisible.
        return customTabColorizer != null ? customTabColorizer.getDividerColor(position)
                : dividerColors == null ? 0 : dividerColors[position % dividerColors.length];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The line's colour follows the selected tab, so the whole line recolours when the
        // selection changes.
        paint.setColor(dividerColor(selectedPosition));
        canvas.drawRect(0, height - config.dividerHeight, getWidth(), height, paint);
        // Before any tabs are added, or when the position is past the last tab, only the line is
        // drawn.
        if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        int left = selected.getLeft();
        int right = selected.getRight();
        // Blends the edges toward the next tab. With offset 0.25, the current tab at 0..100 and
        // the next at 100..220, the indicator spans 25..130. The last tab has no next tab, so its
        // edges stay fixed.
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
            right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
        }
        paint.setColor(indicatorColor(selectedPosition));
        // Drawn after the line, so the indicator covers it where the two overlap.
        canvas.drawRect(left, height - config.indicatorHeight, right, height, paint);
    }
}
