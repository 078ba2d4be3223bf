/*
 * Row of scoreboard cells that fills its NpbScoreBoardItemView children, in child order, from a
 * shared score list.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import jp.co.weltalin.android.stream.common.model.NpbScore;

public class NpbScoreBoardRowView extends LinearLayout {
    public NpbScoreBoardRowView(final Context context) {
        super(context);
    }

    public NpbScoreBoardRowView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NpbScoreBoardRowView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * index is the list position for the first cell, and it advances only when a cell takes a
     * score. Other child types are skipped. Example: with 5 scores, index 3 and three cells, the
     * cells get scores 3 and 4 and the third shows empty. The caller's index is not changed.
     */
    public void bindItems(final List<NpbScore> items, int index) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child instanceof NpbScoreBoardItemView) {
                final NpbScoreBoardItemView itemView = (NpbScoreBoardItemView) child;
                if (index < items.size()) {
                    final NpbScore score = items.get(index++);
                    itemView.setData(score);
                } else {
                    itemView.showEmpty();
                }
            }
        }
    }
}
