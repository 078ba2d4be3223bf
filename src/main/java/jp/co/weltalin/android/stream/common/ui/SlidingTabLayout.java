package jp.co.weltalin.android.stream.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.stream.common.R;

/**
 * スライダのタブ
 */
public class SlidingTabLayout extends HorizontalScrollView {

    // 画面幅の半分（選択タブを中央に寄せるためのオフセット）
    private int centerOffset;
    private int titleOffset;
    private int tabLayoutResId;
    private int tabTitleResId;

    final SlidingTabStrip tabStrip;

    boolean currentTabFontBold;

    // ページ変更を通知
    ViewPager.OnPageChangeListener pageChangeListener;
    ViewPager viewPager;
    // 選択中のタイトル
    private TextView selectedTitle;


    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point displaySize = new Point();
        display.getSize(displaySize);
        // Half the display width, used to centre the selected tab. It is taken from the whole
        // display, not from this view's width.
        centerOffset = displaySize.x / 2;

        IndicatorStyle indicatorStyle = new IndicatorStyle();

        Drawable divider = null;
        if (attrs != null) {
            // Retrieve the SlidingTabLayout's custom attributes
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout, defStyle, 0);
            indicatorStyle.selectedIndicatorColor = a.getColor(R.styleable.SlidingTabLayout_selectedIndicatorColor, indicatorStyle.selectedIndicatorColor);
            indicatorStyle.selectedIndicatorThickness = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_selectedIndicatorThickness, indicatorStyle.selectedIndicatorThickness);
            indicatorStyle.selectedIndicatorPadding = a.getDimensionPixelSize(R.styleable.SlidingTabLayout_selectedIndicatorPadding, indicatorStyle.selectedIndicatorPadding);
            divider = a.getDrawable(R.styleable.SlidingTabLayout_yjaDivider);
            a.recycle();
        }
        setHorizontalScrollBarEnabled(false);
        // 24dp in pixels, e.g. 72 at density 3.0.
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);

        // Create the custom tab strip, the indicator strip which grows to
        // contain the tab views
        tabStrip = new SlidingTabStrip(context, indicatorStyle);

        // The id and dividers are set only when a divider drawable was given in XML.
        if (divider != null) {
            tabStrip.setId(R.id.home_tab_strip);
            tabStrip.setDividerDrawable(divider);
            tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        // The strip is the only child of this scroll view. Tabs are added to the strip, not to
        // this view.
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p/>
     * If you only require simple custiomization then you can use
     * {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Sets the colors to be used for tab dividers. These colors are treated as a circular array.
     * Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setDividerColors(int... colors) {
        tabStrip.setDividerColors(colors);
    }

    /**
     * Set the listener to be notified when tabs are selected.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    // Custom tab view layout and the id of its title TextView
    public void setTabViewIds(int layoutId, int titleId) {
        tabLayoutResId = layoutId;
        tabTitleResId = titleId;
    }

    /**
     * Set the {@link ViewPager} for use in this view. The ViewPager passed in <strong>must</strong>
     * have an adapter set. Use {@link #setOnPageChangeListener(ViewPager.OnPageChangeListener)} to listen for when the
     * selected tab changes.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared even when the new pager is null, which leaves an empty strip.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // This replaces any page change listener already on the pager, such as the one
            // SyncHeaderPager2 installs for itself.
            viewPager.setOnPageChangeListener(new TabPageChangeListener(this));
            // Tabs are built from the adapter only here, so adapter changes need another
            // setViewPager call.
            populateTabStrip();
        }
    }

    public void setCurrentTabFontBold(boolean currentTabFontBold) {
        this.currentTabFontBold = currentTabFontBold;
    }

    /**
     * Create a default view to be used for tabs.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);

        textView.setGravity(Gravity.CENTER);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        // 16dp of padding on every side, e.g. 48px at density 3.0.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final OnClickListener tabClickListener = new TabClickListener(this);

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            // A custom layout is used when set, and its title view is looked up inside it by
            // tabTitleResId.
            if (tabLayoutResId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabTitleResId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // If no title was found by id, the tab view itself is the title when it is a TextView.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (viewPager != null) {
            // Once attached, the strip scrolls to the pager's current page.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scroll the strip to the tab based current position and the current selected offset
     */
    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // An empty strip or an out-of-range index leaves the scroll unchanged.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at offset 0 stays left-aligned rather than centred. For example, tab
            // left 500, width 200 and centerOffset 540 give 500 - (540 - 100) = 60.
            if (tabIndex > 0 || positionOffset > 0) {
                // Keep the selected tab centered on the screen
                targetScrollX -= centerOffset - selectedChild.getWidth() / 2;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Only the tab at position is selected and all others are cleared, so an out-of-range position
     * clears every tab.
     */
    private void updateTabSelection(int position) {
        for (int itemIndex = 0; itemIndex < tabStrip.getChildCount(); itemIndex++) {
            View tabItem = tabStrip.getChildAt(itemIndex);
            tabItem.setSelected(itemIndex == position);
        }
    }

    /**
     * 選択時の文字を更新
     */
    final void updateSelectedTitle(int position) {
        // The previous title returns to the default typeface before the new one turns bold, so at
        // most one title is bold.
        if (selectedTitle != null) {
            selectedTitle.setTypeface(Typeface.DEFAULT);
            selectedTitle = null;
        }

        View item = tabStrip.getChildAt(position);
        if (item != null) {
            // With a custom title id the title is found inside the tab. Otherwise the tab view
            // itself is the title.
            if (tabTitleResId != 0) {
                selectedTitle = (TextView) item.findViewById(tabTitleResId);
            } else {
                selectedTitle = (TextView) item;
            }

            if (selectedTitle != null) {
                selectedTitle.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }
}
