/*
 * Adds a per-child column span to the usual width and height.
 */
package jp.co.weltalin.android.stream.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import jp.co.weltalin.android.stream.common.R;

/**
 * Layout params of a {@link GridLayout} child: how many columns it spans (1 unless set by the
 * layout_columnSpan attribute).
 */
public class GridLayoutParams extends ViewGroup.LayoutParams {

    public int columnSpan = 1;

    public GridLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout_Layout);
        // Clamped to at least 1, so an XML span of 0 or -2 becomes 1; the TypedArray is recycled
        // right after.
        columnSpan = Math.max(1, a.getInt(R.styleable.GridLayout_Layout_layout_columnSpan, 1));
        a.recycle();
    }

    public GridLayoutParams(int width, int height) {
        super(width, height);
    }

    public GridLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        // Only a GridLayoutParams source passes its span on; plain params keep the default of 1.
        if (source instanceof GridLayoutParams) {
            columnSpan = ((GridLayoutParams) source).columnSpan;
        }
    }
}
