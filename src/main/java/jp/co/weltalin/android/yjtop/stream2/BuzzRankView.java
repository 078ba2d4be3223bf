/*
 * Text view that shows a 1-based rank and adds a custom drawable state for the top three ranks, so
 * a state-list background can style them.
 */
package jp.co.weltalin.android.yjtop.stream2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class BuzzRankView extends TextView {

    /**
     * Indices 0, 1 and 2 hold the first, second and third place states, one attribute each.
     */
    private static final int[][] RANK_STATES = {
            new int[] { R.attr.state_rank_first},
            new int[] { R.attr.state_rank_second},
            new int[] { R.attr.state_rank_third}
        };

    private int position;

    public BuzzRankView(final Context context) {
        super(context);
    }

    public BuzzRankView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public BuzzRankView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Asks the parent for one extra slot, which mergeDrawableStates needs for the appended rank
     * state. Positions 3 and up get no rank state.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (position < RANK_STATES.length) {
            mergeDrawableStates(drawableState, RANK_STATES[position]);
        }
        return drawableState;
    }

    /**
     * The position is 0-based, so 0 shows "1". refreshDrawableState makes onCreateDrawableState
     * run again with the new position.
     */
    public void setPosition(final int position) {
        this.position = position;
        setText(Integer.toString(position + 1));
        refreshDrawableState();
    }
}
