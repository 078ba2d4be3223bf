/*
 * A ViewPager that registers a PageSyncListener on itself in both constructors and lets callers
 * read and write that listener's lastSettledPage.
 */
package jp.co.weltalin.android.recyclerexp;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class SyncHeaderPager2 extends ViewPager {
    private PageSyncListener pageListener;

    public SyncHeaderPager2(Context context) {
        super(context);
        initPageListener();
    }

    public SyncHeaderPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageListener();
    }

    private void initPageListener() {
        pageListener = new PageSyncListener(this);
        setOnPageChangeListener(pageListener);
    }

    public int getLastSettledPage() {
        // A stored -1 is reported as page 0.
        return pageListener.lastSettledPage == -1 ? 0 : pageListener.lastSettledPage;
    }

    public void setLastSettledPage(int last) {
        pageListener.lastSettledPage = last;
    }

    /**
     * Returns the listener installed at construction, even if a later setOnPageChangeListener call
     * has replaced it on the pager.
     */
    public ViewPager.OnPageChangeListener getDefaultOnPageChangeListener() {
        return pageListener;
    }
}
