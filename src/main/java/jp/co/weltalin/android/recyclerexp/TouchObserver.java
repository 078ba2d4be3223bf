package jp.co.weltalin.android.recyclerexp;

import android.view.MotionEvent;

/**
 * Receives the touch events of an {@link ObservableFrameLayout}.
 */
public interface TouchObserver {

    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);
}
