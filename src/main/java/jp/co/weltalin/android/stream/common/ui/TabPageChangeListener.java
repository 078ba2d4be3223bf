/*
 * Relays ViewPager callbacks to the tab strip and the layout. It keeps the last scroll state so
 * that page selection can tell a settled jump from a drag, and it forwards every callback to the
 * layout's own listener after doing its own work.
 */
package jp.co.weltalin.android.stream.common.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Moves the indicator and the strip of {@link SlidingTabLayout} with the pager, then passes each
 * call on to the layout's own page change listener.
 */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {

    private final SlidingTabLayout layout;
    private int scrollState;

    TabPageChangeListener(SlidingTabLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabCount = layout.tabStrip.getChildCount();
        // Drops positions that have no tab, such as when the pager has more pages than there are
        // tab views.
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        layout.tabStrip.onViewPagerPageChanged(position, positionOffset);
        View selectedTitle = layout.tabStrip.getChildAt(position);
        // Scrolls the strip by the same fraction of the selected tab's width: an offset of 0.5 on
        // a 300px tab gives 150.
        int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        layout.scrollToTab(position, extraOffset);
        if (layout.pageChangeListener != null) {
            layout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (layout.pageChangeListener != null) {
            layout.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While idle the scroll callbacks do not come, so the indicator is moved here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            layout.tabStrip.onViewPagerPageChanged(position, 0f);
            layout.scrollToTab(position, 0);
        }
        // Only the new position is marked selected, which clears the previous tab.
        for (int i = 0; i < layout.tabStrip.getChildCount(); i++) {
            layout.tabStrip.getChildAt(i).setSelected(i == position);
        }
        // The title is made bold only when the layout asks for it.
        if (layout.currentTabFontBold) {
            layout.updateSelectedTitle(position);
        }
        if (layout.pageChangeListener != null) {
            layout.pageChangeListener.onPageSelected(position);
        }
    }
}
