/*
 * Frame layout that gives each child added through addView(View) one shared touch listener and
 * reports that listener's touch-enabled flag.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WebViewContainer extends FrameLayout {

    private final WebViewTouchListener touchListener;

    public WebViewContainer(@NonNull Context context) {
        this(context, null);
    }

    public WebViewContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchListener = new WebViewTouchListener(context);
    }

    /**
     * Holds no flag of its own; it asks the shared listener.
     */
    public boolean isTouchEnabled() {
        return touchListener.isTouchEnabled();
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        // Only this one-argument overload attaches the listener, so children added through other
        // addView overloads get none here.
        child.setOnTouchListener(touchListener);
    }

}
