/*
 * Guesses whether the on-screen keyboard is shown by comparing the window's visible height with
 * the display height after each layout change. onLayout starts the check only when the layout
 * changed and no check is already waiting. requestStateChange measures both heights at once and
 * posts a task to the main thread that calls the listener's onShow or onHide. The mStateChange
 * flag is set in onLayout and cleared by that posted task, so the checks run one at a time.
 */
package jp.co.weltalin.android.yjtop.uicommon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class YJAImeStateCheckLinearLayout extends LinearLayout {

    private final static String TAG = YJAImeStateCheckLinearLayout.class.getSimpleName();
    
    public interface StateListener {
        void onShow();
        void onHide();
    }
    
    /**
     * Bound to the main looper, so the listener is always called on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Rect mRect;
    StateListener mListener;
    /**
     * Is true from the moment a check starts until its posted task has run.
     */
    boolean mStateChange = false;
    
    public YJAImeStateCheckLinearLayout(Context context) {
        super(context);
        init();
    }

    public YJAImeStateCheckLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YJAImeStateCheckLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mRect = new Rect();
    }
    
    public void setOnStateChange(StateListener listener) {
        mListener = listener;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout passes where nothing moved are ignored, because the window height only changes
        // together with the layout.
        if (changed) {
            try {
                if (!mStateChange) {
                    // 二重リクエスト防止
                    mStateChange = true;
                    requestStateChange();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestStateChange() {
        final Activity activity = (Activity) getContext();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(mRect);
        // Visible frame height, which shrinks when the keyboard covers part of the window.
        final int vdiff = mRect.bottom - mRect.top; // 画面サイズ
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int height = display.getHeight(); // 設計上の画面サイズ
        // Example: a display of 1920 with a visible frame of 1000 gives 920, which is above the
        // threshold, so onShow is called.
        final int space = height - vdiff;
        // The task is put at the front of the queue, so it runs before other pending messages.
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    // Any gap of 200 pixels or less is treated as no keyboard, so the small
                    // difference left by system bars calls onHide.
                    if (space > 200) {
                        mListener.onShow();
                    } else {
                        mListener.onHide();
                    }
                }
                // Cleared only after the listener has run, so a layout change during the callback
                // cannot start a second check.
                mStateChange = false;
            }
        });
    }
}
