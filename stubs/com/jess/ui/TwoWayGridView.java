// Stand-in for the TwoWayGridView library's grid (no registry serves it): scrolled horizontally, the
// items fill columns of android:rowCount rows (1 when unset) from left to right. Called members only.
package com.jess.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAbsListView {

    private final int mNumRows;

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.rowCount});
        mNumRows = Math.max(1, a.getInt(0, 1));
        a.recycle();
    }

    @Override
    void layoutItems(ListAdapter adapter) {
        LinearLayout column = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i % mNumRows == 0) {
                column = new LinearLayout(getContext());
                column.setOrientation(LinearLayout.VERTICAL);
                mRow.addView(column);
            }
            column.addView(makeItem(adapter, i, column));
        }
    }
}
