/*
 * Detects whether the soft keyboard is showing by comparing the window's visible display frame
 * with the screen height after a layout change, and reports the result to an
 * OnImeStateChangeListener. onLayout starts at most one check at a time, guarded by laidOut.
 * checkKeyboardState posts the listener call to the front of the view's handler queue, and laidOut
 * is cleared there so the next changed layout can check again.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.weltalin.android.yjtop.common.display.DisplayUtils;

public class ImeStateCheckLinearLayout extends LinearLayout {
    /** Told when the soft keyboard opens or closes over this layout. */
    public interface OnImeStateChangeListener {
        void onImeShown();

        void onImeHidden();
    }

    OnImeStateChangeListener listener;

    /**
     * Reused for every check, so measuring the frame allocates nothing per layout.
     */
    private Rect visibleFrame;
    boolean laidOut;

    public ImeStateCheckLinearLayout(Context context) {
        super(context);
        init();
    }

    public ImeStateCheckLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImeStateCheckLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        visibleFrame = new Rect();
        laidOut = false;
    }

    public void setOnStateChange(OnImeStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only layouts that changed the bounds start a check, and none starts while one is still
        // pending.
        if (changed) {
            if (!laidOut) {
                laidOut = true;
                checkKeyboardState();
            }
        }
    }

    private void checkKeyboardState() {
        // The context must be an Activity; the cast fails for any other context.
        Activity activity = (Activity) getContext();

        Rect frame = visibleFrame;
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        int height = frame.bottom - frame.top;

        int realHeight = DisplayUtils.getScreenHeight(getContext());

        // Example: a screen height of 1920 with a visible frame of 1100 gives 820, read as shown.
        // A frame of 1850 gives 70, read as hidden.
        final int diff = realHeight - height;

        // The listener runs after the current layout pass, ahead of other queued messages. The gap
        // is computed before posting.
        getHandler().postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                // a large gap between the screen and the visible frame means the IME is shown
                final boolean visible = diff > 200;
                if (listener != null) {
                    if (visible) {
                        listener.onImeShown();
                    } else {
                        listener.onImeHidden();
                    }
                }
                laidOut = false;
            }
        });
    }
}
