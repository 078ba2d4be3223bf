/*
 * Lets another object observe attach, detach, measure, layout and window focus of a frame layout
 * without subclassing it. One listener is set, and each overridden callback first runs the
 * FrameLayout behaviour, then forwards the same arguments if a listener is present.
 */
package jp.co.weltalin.android.yjvoice.screen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root and frame of the recognition screen: a frame layout that passes its window, measure and
 * layout callbacks, after its own handling, to one optional listener.
 */
class ExFrameLayout extends FrameLayout {
    /**
     * Every method is called after FrameLayout's own handling, so the measured size and the child
     * layout are already set when onMeasure and onLayout arrive.
     */
    public interface OnWindowListener {
        public void onAttachedToWindow();

        public void onDetachedFromWindow();

        public void onLayout(boolean changed, int left, int top, int right, int bottom);

        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

        public void onWindowFocusChanged(boolean hasWindowFocus);
    }

    /**
     * Null means nothing is forwarded; a new listener replaces the previous one, so there is only
     * one observer at a time.
     */
    private OnWindowListener windowListener = null;

    public ExFrameLayout(Context context) {
        super(context);
    }

    public ExFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing null stops the forwarding.
     */
    public void setOnWindowListener(OnWindowListener listener) {
        windowListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (windowListener != null) {
            windowListener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (windowListener != null) {
            windowListener.onDetachedFromWindow();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (windowListener != null) {
            windowListener.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (windowListener != null) {
            windowListener.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (windowListener != null) {
            windowListener.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
