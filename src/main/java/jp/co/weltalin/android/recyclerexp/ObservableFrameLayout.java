/*
 * A FrameLayout whose measured height follows its children with no bound from the parent, and
 * whose touch interception and touch handling are both answered by a TouchObserver.
 */
package jp.co.weltalin.android.recyclerexp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

// Measures its height without limit and hands touch events to the observer
public class ObservableFrameLayout extends FrameLayout {
    /**
     * Null until setObserver runs, and it may be set back to null; while null, touches are neither
     * intercepted nor consumed.
     */
    private TouchObserver observer;

    public ObservableFrameLayout(Context context) {
        super(context);
    }

    public ObservableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced; under UNSPECIFIED the size 0 is ignored, so the height
        // comes from the children.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return observer == null ? false : observer.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return observer == null ? false : observer.onTouchEvent(event);
    }

    public void setObserver(TouchObserver observer) {
        this.observer = observer;
    }
}
