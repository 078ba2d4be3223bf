package jp.co.weltalin.android.recyclerexp;

import android.support.v4.view.ViewPager;

/**
 * Remembers the page the pager last settled on, so headers synced with it can follow.
 */
class PageSyncListener extends ViewPager.SimpleOnPageChangeListener {

    private final ViewPager pager;
    int lastSettledPage = -1;

    PageSyncListener(ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A page counts as settled only once the scroll comes to rest on it.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            lastSettledPage = pager.getCurrentItem();
        }
    }
}
