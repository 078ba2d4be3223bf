/*
 * A TextView that adds the app's state_visited attribute to its drawable state while its visited
 * flag is set, so state-list drawables and colors can style it.
 */
package jp.co.weltalin.android.stream.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.R;

/**
 * 記事閲覧済みかどうかを描画状態に反映するTextView
 */
public class VisitedTextView extends TextView {

    private static final int[] visitedStateSet = {R.attr.state_visited};
    private boolean visited;

    public VisitedTextView(Context context) {
        super(context);
    }

    public VisitedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VisitedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the visited state; mergeDrawableStates writes into that
        // slot.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (visited) {
            mergeDrawableStates(state, visitedStateSet);
        }
        return state;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        if (this.visited != visited) {
            this.visited = visited;
            invalidate();
            // refreshDrawableState runs onCreateDrawableState again so the new flag shows; setting
            // the same value skips both calls.
            refreshDrawableState();
        }
    }
}
