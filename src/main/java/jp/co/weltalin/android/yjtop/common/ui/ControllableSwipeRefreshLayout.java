package jp.co.weltalin.android.yjtop.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout whose pull the subclass can block (then the touch goes to the content).
 */
public abstract class ControllableSwipeRefreshLayout extends SwipeRefreshLayout {

    public ControllableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a pull may not start a refresh now. */
    public abstract boolean isRefreshBlocked();

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isRefreshBlocked() && super.onInterceptTouchEvent(ev);
    }
}
