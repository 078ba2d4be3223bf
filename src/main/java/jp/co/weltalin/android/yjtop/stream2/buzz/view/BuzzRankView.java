/*
 * A text view that shows a one-based rank number and adds a custom drawable state for the first
 * three positions, so state-list resources can style those ranks differently. setPosition stores
 * the zero-based position, sets the text and calls refreshDrawableState, which makes the framework
 * call onCreateDrawableState again.
 */
package jp.co.weltalin.android.yjtop.stream2.buzz.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import jp.co.weltalin.android.yjtop.R;

public class BuzzRankView extends AppCompatTextView {

    private int position;

    /**
     * Each row holds one custom state, indexed by zero-based position, so position 0 maps to
     * rank_1 and position 2 to rank_3.
     */
    private static final int[][] rankStates = new int[][] {
            new int[] { R.attr.state_buzz_rank_1 },
            new int[] { R.attr.state_buzz_rank_2 },
            new int[] { R.attr.state_buzz_rank_3 },
    };

    public BuzzRankView(Context context) {
        super(context);
    }

    public BuzzRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuzzRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot is reserved because mergeDrawableStates appends the one state from the
        // chosen row.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        // Positions 3 and above add no custom state: position 5 shows "6" with the default
        // appearance.
        if (position < rankStates.length) {
            mergeDrawableStates(drawableState, rankStates[position]);
        }

        return drawableState;
    }

    public void setPosition(int position) {
        this.position = position;
        setText(Integer.toString(position + 1));
        refreshDrawableState();
    }
}
