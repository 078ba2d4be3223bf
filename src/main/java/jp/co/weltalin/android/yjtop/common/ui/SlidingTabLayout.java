/*
 * Horizontal scroll view that holds a SlidingTabStrip with one tab view per ViewPager page, and
 * keeps the selected tab centred on screen as pages scroll. setViewPager or setViewPagerForHome
 * clears the strip, installs an internal page listener and rebuilds the tabs from the adapter's
 * page titles; the home variant also appends a settings view after the tabs. Page events flow
 * through InternalPageChangeListener to the strip's indicator, this view's scroll position, the
 * selection state and the optional bold title, then on to the caller's own listener. Tab clicks
 * set the pager's item, and layout or scroll changes report each tab's centre x to a
 * TabPositionListener.
 */
package jp.co.weltalin.android.yjtop.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress. You can change the font size of Tab by {@link FontSizeType}
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * A layout id of 0 means default TextView tabs. Both ids must be set before setViewPager,
     * because tabs are built there.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    /**
     * Sole direct child of this view; its child index equals the page index, plus a trailing
     * settings view in the home variant.
     */
    SlidingTabStrip tabStrip;

    /**
     * Half the device screen width in pixels, read once. scrollToPosition centres on it regardless
     * of this view's own width.
     */
    private int halfScreenWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    /**
     * Title currently shown in bold; it is reset to normal before the next title is chosen.
     */
    private TextView selectedTextView;
    private boolean currentTabFontBold;

    public interface TabPositionListener {
        /**
         * @param result updated tab positions computed in pixels
         */
        void onTabPositionsChanged(int[] result);
    }

    public interface TabSettingClickListener {
        /**
         * On click home tab settings view
         */
        void onTabSettingClick();

        /**
         * On change selected tab
         *
         * @param position tab position
         */
        void onTabSelected(int position);
    }

    private ViewPager viewPager;

    private TabPositionListener tabPositionListener;

    private ViewPager.OnPageChangeListener pageChangeListener;

    private TabSettingClickListener tabSettingClickListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);

        SlidingTabStrip.Config config = new SlidingTabStrip.Config();
        Drawable dividerDrawable = null;

        // Values absent from XML keep the Config defaults.
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout, defStyle, 0);
            config.indicatorColor = a.getColor(0, config.indicatorColor);
            config.indicatorHeight = a.getDimensionPixelSize(2, config.indicatorHeight);
            config.dividerHeight = a.getDimensionPixelSize(1, config.dividerHeight);

            dividerDrawable = a.getDrawable(3);
            a.recycle();
        }

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);

        // Make sure that the Tab Strips fills this View
        tabStrip = new SlidingTabStrip(context, config);
        // Dividers are drawn between tabs only when a divider drawable is given.
        if (dividerDrawable != null) {
            tabStrip.setId(R.id.sliding_tab_strip);
            tabStrip.setDividerDrawable(dividerDrawable);
            tabStrip.setShowDividers(SlidingTabStrip.SHOW_DIVIDER_MIDDLE);
        }
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    }

    /**
     * @return Array of integers representing the computed tab positions. The size will match the
     *         number of tabs, and the indexes will match up with the tab indexes.
     */
    @SuppressWarnings("unused")
    public int[] getTabPositions() {
        return computeTabPositions(getScrollX());
    }

    /**
     * Returns each tab's centre x relative to the visible left edge. It starts at -scrollX, adds a
     * positive left offset of the first tab, then gives each tab half its width for its centre and
     * its full width plus the divider width for the next tab's start. Example: scrollX 0, first
     * left 0, widths 100 and 60, divider 2 gives centres 50 and 132.
     */
    private int[] computeTabPositions(int scrollX) {
        int tabCount = tabStrip.getChildCount();
        int[] result = new int[tabCount];

        int nextX = -scrollX;

        for (int i = 0; i < tabCount; i++) {
            View child = tabStrip.getChildAt(i);

            if (i == 0 && child.getLeft() > 0) {
                nextX += child.getLeft();
            }

            int childWidth = child.getWidth();
            result[i] = nextX + childWidth / 2;

            nextX += childWidth + tabStrip.getDividerWidth();
        }

        return result;
    }

    protected TextView createDefaultTabView(Context context) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        // Use the Theme's selectableItemBackground to ensure that the View has a pressed state
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);

        // 16dp converted to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    View createHomeTabView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View settingView =
                inflater.inflate(R.layout.top_sub_menu_home_tab_settings, tabStrip, false);
        settingView.setOnClickListener(this::onTabSettingClicked);
        return settingView;
    }

    private void onTabSettingClicked(View view) {
        if (tabSettingClickListener != null) {
            tabSettingClickListener.onTabSettingClick();
        }
    }

    /**
     * Needs a non-null viewPager and adapter. If a custom layout lacks tabViewTextViewId, the
     * title is set only when the tab root is itself a TextView.
     */
    private void populateTabStrip() {

        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new InternalTabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabViewLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip,
                        false);
                tabTitleView = tabView.findViewById(tabViewTextViewId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }

            // All tabs share one listener, which finds the clicked tab by its index in the strip.
            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
        }
    }

    public void setTabViewResources(int layoutResId, int textViewId) {
        this.tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-centres the current page's tab after the view is reattached.
        if (viewPager != null) {
            scrollToPosition(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so that the tab at position, moved by positionOffset (0..1) toward the next tab,
     * sits at the screen centre. An empty strip or an out-of-range position does nothing.
     */
    private void scrollToPosition(int position, float positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // if tab count is 0, return
        if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(position);
        int dividerW = tabStrip.getDividerWidth();
        if (selectedChild != null) {
            int extraOffset = selectedChild.getWidth() + dividerW;
            // Starts from the tab's left edge, moved by the offset fraction of the tab width plus
            // the divider.
            float newX = selectedChild.getLeft() + positionOffset * extraOffset;

            // The first tab at rest scrolls to its own left edge; in every other case the target
            // moves left by half the screen minus half an interpolated tab width.
            if (position > 0 || positionOffset > 0) {
                // Not the first item, so also scroll backwards.
                View nextChild = tabStrip.getChildAt(position + 1);
                // 隣のタブの幅と現在のタブの幅の加重平均
                float wNext;
                if (nextChild != null) {
                    wNext = nextChild.getWidth() + dividerW;
                } else {
                    // Past the last tab, the next width counts as 0.
                    wNext = 0;
                }
                float wLast = selectedChild.getWidth() + dividerW;

                // Example: left 749 and offset 0.5 give newX 800; a current tab of 100 and a next
                // tab of 60, each plus a divider of 2, give w = (51 + 31) / 2 = 41; with
                // halfScreenWidth 540, newX becomes 800 - 499 = 301.
                float w = (1.0f - positionOffset) * wLast + positionOffset * wNext;
                w /= 2.0f;
                // 選択中のタブが画面中央に来るようにずらす
                newX -= halfScreenWidth - w;
            }

            scrollTo((int) newX, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Reported before re-centring; if the scrollTo below changes the scroll, onScrollChanged
        // reports the positions again.
        if (tabPositionListener != null) {
            tabPositionListener.onTabPositionsChanged(computeTabPositions(getScrollX()));
        }

        // Update the scroll position
        if (viewPager != null) {
            scrollToPosition(viewPager.getCurrentItem(), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (tabPositionListener != null) {
            tabPositionListener.onTabPositionsChanged(computeTabPositions(l));
        }
    }

    /**
     * Scales the dimension by the font size factor and applies it in pixels, so it is not scaled
     * again as sp. Only views found by tabViewTextViewId are resized.
     */
    public void setTabTextSize(int dimenTextSize, FontSizeType fontSizeType, boolean isLargeScale) {
        int childCount = tabStrip.getChildCount();
        float textSize = getResources().getDimension(dimenTextSize) * fontSizeType.getScale(isLargeScale);
        for (int i = 0; i < childCount; i++) {
            View view = tabStrip.getChildAt(i);
            TextView textView = view.findViewById(tabViewTextViewId);
            if (textView != null) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
    }

    /**
     * Takes effect on the next onPageScrolled event.
     */
    public void setCurrentTabFontBold(boolean bold) {
        currentTabFontBold = bold;
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     *
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setTabPositionListener(TabPositionListener listener) {
        tabPositionListener = listener;
    }

    public void setTabSettingClickListener(TabSettingClickListener listener) {
        tabSettingClickListener = listener;
    }

    /**
     * Set the {@link ViewPager} for use in this view.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so a repeated call rebuilds the strip instead of appending
        // to it.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // Replaces any listener the pager already had; other code should register through
            // setOnPageChangeListener, which receives every forwarded event.
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    public void setViewPagerForHome(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
            // The settings view's index equals the adapter count, and its clicks go to
            // onTabSettingClicked rather than the shared tab listener.
            tabStrip.addView(createHomeTabView());
            tabStrip.setGravity(Gravity.START);
        }
    }

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(TabColorizer)}.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }

    /**
     * Moves the pager to the clicked tab's index, animating only when the pager is at least partly
     * visible on screen.
     */
    private class InternalTabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    if (viewPager.getGlobalVisibleRect(new Rect())) {
                        viewPager.setCurrentItem(i);
                    } else {
                        viewPager.setCurrentItem(i, false);
                    }
                    if (tabSettingClickListener != null) {
                        tabSettingClickListener.onTabSelected(i);
                    }
                    return;
                }
            }
        }
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Stays -1 until the first scroll or selection event; the first onPageScrolled also marks
         * the initial tab as selected.
         */
        private int lastSelectedPosition = -1;
        private int scrollState;

        InternalPageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            if (lastSelectedPosition == -1) {
                lastSelectedPosition = position;
                updateTabSelection(position);
            }

            final int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }

            // Bold follows position, which is the left page of the visible pair, not the nearest
            // page.
            if (currentTabFontBold) {
                updateSelectedTabTypeface(position);
            }

            // The indicator moves by the same fraction the pager has moved.
            tabStrip.onPageScrolled(position, positionOffset);

            scrollToPosition(position, positionOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so that onPageSelected moves the indicator itself only when no scroll is in
            // progress; during a scroll, onPageScrolled does that.
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (lastSelectedPosition == -1) {
                lastSelectedPosition = position;
            }
            updateTabSelection(position);

            // Update the indicator if we're not currently scrolling
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToPosition(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * Exactly one tab ends up selected when position is in range, and none when it is not.
     */
    private void updateTabSelection(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.setSelected(i == position);
        }
    }

    /**
     * Clears bold from the previous title, then bolds the title inside the tab at position. When
     * no text view id is set, each tab must itself be a TextView.
     */
    private void updateSelectedTabTypeface(int position) {
        if (selectedTextView != null) {
            selectedTextView.setTypeface(Typeface.DEFAULT);
            selectedTextView = null;
        }
        View view = tabStrip.getChildAt(position);
        if (view == null) {
            return;
        }
        if (tabViewTextViewId != 0) {
            selectedTextView = view.findViewById(tabViewTextViewId);
        } else {
            selectedTextView = (TextView) view;
        }
        if (selectedTextView != null) {
            selectedTextView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }
}
