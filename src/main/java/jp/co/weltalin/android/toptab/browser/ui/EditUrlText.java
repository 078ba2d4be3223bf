/*
 * Reports a completed back-key press to one listener through dispatchKeyEventPreIme, using the
 * view's key dispatcher state to pair the press with its release.
 */
package jp.co.weltalin.android.toptab.browser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

// IME表示中のバックキーを検知するため、overrideしてイベント設定する
public class EditUrlText extends EditText {

    interface OnCloseImeListener {
        void onCloseIme();
    }

    /**
     * At most one listener; when it is null, back presses are still consumed but nothing happens.
     */
    OnCloseImeListener mListener;

    public EditUrlText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditUrlText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditUrlText(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Only the first down event starts tracking; repeats from a held key fall through
                // to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                } else if (KeyEvent.ACTION_UP == event.getAction() && !event.isCanceled() && state.isTracking(event)) {
                    if (null != mListener) {
                        // BackButton(IME)が押されたとき
                        mListener.onCloseIme();
                    }
                    return true;
                }
            }
        }
        // Other keys, or a missing dispatcher state, go to the default handling.
        return super.dispatchKeyEventPreIme(event);
    }

    void setOnCloseImeListener(OnCloseImeListener l) {
        mListener = l;
    }
}
