/*
 * Tab button that records, only while performClick runs, whether it was already checked when
 * clicked. This lets click listeners invoked inside that call tell a reselect from a switch.
 */
package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TopicsTabsButton extends RadioButton {

    /**
     * Outside a performClick call this is always NONE.
     */
    private State mState = State.NONE;

    public TopicsTabsButton(Context context) {
        super(context);
    }

    public TopicsTabsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicsTabsButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean performClick() {
        // remembers whether the click hit the already checked tab while listeners run
        if (isChecked()) {
            mState = State.CLICK_CHECKED;
        } else {
            mState = State.CLICK_UNCHECKED;
        }

        boolean result = super.performClick();

        // Reset after the listeners have run, so any later getState() call reads NONE.
        mState = State.NONE;

        return result;
    }

    State getState() {
        return mState;
    }

    enum State {
        NONE,
        CLICK_UNCHECKED,
        CLICK_CHECKED
    }

}
