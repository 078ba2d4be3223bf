/*
 * Frame layout that reports its own window attach and detach events to one optional listener, so
 * the holder of that listener learns when the view enters or leaves a window. While no listener is
 * set, both hooks run only the framework's default handling. In each hook the listener runs first
 * and the superclass method second.
 */
package jp.co.weltalin.android.yjvoice.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

class RecognizerTopView extends FrameLayout {
    private static final String TAG = "RecognizerTopView";
    /**
     * Starts null in every constructor, and each setListener call replaces the previous value, so
     * there is at most one listener at a time and passing null stops the notifications.
     */
    private RecognizerTopViewListener mListener;

    public RecognizerTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mListener = null;
    }

    public RecognizerTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mListener = null;
    }

    public RecognizerTopView(Context context) {
        super(context);
        this.mListener = null;
    }

    public void setListener(RecognizerTopViewListener listener) {
        this.mListener = listener;
    }

    // Notifies the listener before the view is attached.
    @Override
    protected void onAttachedToWindow() {
        if (this.mListener != null) {
            this.mListener.onAttachedToWindow();
        }
        super.onAttachedToWindow();
    }

    // Notifies the listener before the view is detached.
    @Override
    protected void onDetachedFromWindow() {
        if (this.mListener != null) {
            this.mListener.onDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }
}
