/*
 * Hands the app bar's collapsing motion on to the RecyclerView in the current ViewPager page.
 * onAppBarOffset is given to appBarLayout.a as a callback. It estimates speed from successive
 * offsets and elapsed time and keeps it in pendingFlingVelocity. When the bar reaches full
 * collapse while the list is idle and no touch is active, it flings the list with that speed. The
 * overrides record touch state in b, mark when the three-argument a is running, and let a(int)
 * correct an offset when the total scroll range has changed.
 */
package jp.co.weltalin.android.yjtop.home.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import jp.co.weltalin.android.yjtop.common.ui.ViewPagerHelper;

public class AppBarFlingBehavior extends AppBarLayout.Behavior {

    private final AppBarLayout appBarLayout;

    private final ViewPager viewPager;

    /**
     * True only while the three-argument a override is inside its super call; a(int) reads it.
     */
    private boolean flinging;

    /**
     * Set by ACTION_DOWN and ACTION_MOVE in b and cleared by any other action; while true, no
     * hand-off fling happens.
     */
    private boolean isTouching;

    private long lastEventTime;
    private int lastScrollRange;
    private float lastOffset;

    /**
     * Offset units per second, positive while the offset decreases. For example, a last offset of
     * -100, a new offset of -160 and 50 ms elapsed give 60 / 0.05 = 1200.
     */
    private int pendingFlingVelocity;

    private int lastTotalScrollRange;

    public AppBarFlingBehavior(AppBarLayout appBarLayout, ViewPager viewPager) {
        this.viewPager = viewPager;
        this.appBarLayout = appBarLayout;

        // All velocity tracking lives in onAppBarOffset, so it only runs when appBarLayout invokes
        // this callback.
        appBarLayout.a(this::onAppBarOffset);
    }

    private RecyclerView findRecyclerView() {
        ViewGroup innerView = ViewPagerHelper.findPageView(viewPager);
        // Returns null when the page view is not a RecyclerView, which disables the hand-off.
        return innerView instanceof RecyclerView ? (RecyclerView) innerView : null;
    }

    @Override
    public boolean a(CoordinatorLayout parent, AppBarLayout child, int velocityY) {
        // The flag is raised only around the super call, so a(int) sees true only when reached
        // from inside it.
        flinging = true;
        boolean ret = super.a(parent, child, velocityY);
        flinging = false;
        return ret;
    }

    @Override
    public boolean a(int newOffset) {
        int height = appBarLayout.getTotalScrollRange();

        // A request for the old full range is rewritten to the new one. For example, if the last
        // range was 300, the range is now 250 and newOffset is -300, the offset becomes -250.
        // Requiring lastTotalScrollRange > 0 means the first call is never rewritten.
        if (flinging && lastTotalScrollRange > 0 && lastTotalScrollRange != height && Math.abs(newOffset) == lastTotalScrollRange) {
            newOffset = -height;
        }

        // Recorded on every call, so the next comparison uses the range from the previous call.
        lastTotalScrollRange = height;
        return super.a(newOffset);
    }

    private void onAppBarOffset(AppBarLayout appBarLayout, int offset) {
        long now = SystemClock.elapsedRealtime();
        int newTotalScrollRange = appBarLayout.getTotalScrollRange();

        // Time must have advanced, which also keeps elapsedSec above zero for the division. The
        // range must be unchanged, so that a jump caused by a range change is not read as speed.
        if (now > lastEventTime && lastScrollRange == newTotalScrollRange) {
            float elapsedSec = ((float) (now - lastEventTime)) / 1000f;
            float distance = lastOffset - offset;
            // Full collapse means |offset| equals the range, e.g. offset -250 with range 250.
            boolean fullClosed = Math.abs(offset) == newTotalScrollRange;
            RecyclerView recyclerView = findRecyclerView();

            // オフセット変更による xxxListener#onAppBarOffset() を利用して、タッチ中以外は fling を実行
            boolean shouldFling = recyclerView != null
                    && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && fullClosed && pendingFlingVelocity > 0 && !isTouching;
            // A hand-off consumes the velocity and zeroes it so it fires once. Otherwise each call
            // overwrites it, so only the last step before collapse counts, and expanding motion
            // gives a negative value that fails the > 0 test.
            if (shouldFling) {
                recyclerView.fling(0, pendingFlingVelocity);
                pendingFlingVelocity = 0;
            } else {
                pendingFlingVelocity = (int) (distance / elapsedSec);
            }
        }

        // Updated even when estimation was skipped, so the next call measures against this one.
        this.lastEventTime = now;
        this.lastOffset = offset;
        this.lastScrollRange = newTotalScrollRange;
    }

    @Override
    public boolean b(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                break;
            default:
                isTouching = false;
                break;
        }

        return super.b(parent, child, ev);
    }
}
