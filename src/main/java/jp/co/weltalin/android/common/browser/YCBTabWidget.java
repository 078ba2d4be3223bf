/*
 * Shows a row of tab views in a horizontally scrolling strip and reports tab taps and tab focus to
 * one OnTabSelectionChanged listener. Tabs live in a single horizontal LinearLayout, and
 * mSelectedTab indexes the tab marked selected; setCurrentTab, removeTabViews and
 * removeAllTabViews keep it pointing at a child. Adding a tab posts a message whose handler
 * scrolls toward the newest tab, and focusCurrentTab scrolls when the chosen tab is wholly off
 * screen. Two widgets can be paired so that scrolling one scrolls the other to the same offset.
 */
package jp.co.weltalin.android.common.browser;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 
 * {@link android.widget.TabWidget}の代替。
 * HorizontalScrollViewを継承している。
 * 現時点では横（左右）スクロールしかできないので不完全なコンポーネント。
 */
class YCBTabWidget extends HorizontalScrollView implements View.OnFocusChangeListener {

    private static final String TAG = YCBTabWidget.class.getSimpleName();

    // Message ID
    private static final int MSG_ADDVIEW = 0;

    /**
     * ヘッダーのTabWidget向け
     */
    interface OnTabSelectionChanged {
        /**
         * Called with clicked true from a tab's click listener, and with clicked false when a tab
         * gains focus and becomes selected.
         */
        void onTabSelectionChanged(int index, boolean clicked);
    }

    private final LinearLayout mFrameRoot;
    /**
     * Index of the selected child of mFrameRoot; it starts at 0 and is read for every deselect, so
     * it must name an existing tab whenever setCurrentTab runs.
     */
    private int mSelectedTab;
    /**
     * Reused output rectangle for getGlobalVisibleRect in focusCurrentTab, so no Rect is allocated
     * per call.
     */
    private final Rect mRectSelectedTab = new Rect();
    /**
     * Paired widget whose scroll position mirrors this one; setAnotherTabWidget sets it on both
     * sides.
     */
    private YCBTabWidget mAnotherTabWidget = null;

    OnTabSelectionChanged mSelectionChangedListener;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the widget, which must have one.
     */
    private Handler mHandler = new TabScrollHandler(this);

    private static class TabScrollHandler extends Handler {
        
        private final YCBTabWidget widget;

        TabScrollHandler(YCBTabWidget widget) {
            super();
            this.widget = widget;
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ADDVIEW:
                View v = widget.getChildTabViewAt(0);
                if (v != null) {
                    // Scrolls to the first tab's width times the count minus one, which is the
                    // left edge of the last tab when every tab is as wide as the first; with 4
                    // tabs of 120 px that is 360.
                    widget.smoothScrollTo(v.getWidth() * (widget.getTabCount() - 1), 0);
                }
                break;
            default:
                // ignore
                break;
            }
        }
    };

    /**
     * Reports a tap on one tab by the index fixed when the tab was added; it does not change the
     * selection itself, it only informs the listener with clicked set to true.
     */
    class TabClickListener implements View.OnClickListener {

        private final YCBTabWidget widget;
        private final int mTabIndex;

        TabClickListener(YCBTabWidget widget, int tabIndex) {
            this.widget = widget;
            mTabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            if (widget.mSelectionChangedListener != null) {
                widget.mSelectionChangedListener.onTabSelectionChanged(mTabIndex, true);
            }
        }
    }

    public YCBTabWidget(Context context) {
        this(context, null);
    }

    public YCBTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.tabWidgetStyle);
    }

    public YCBTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.setHorizontalScrollBarEnabled(false);

        // The strip scrolls without a visible bar, and its only child is the LinearLayout that
        // holds every tab, because a HorizontalScrollView takes a single direct child.
        mFrameRoot = new LinearLayout(context);
        mFrameRoot.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(mFrameRoot);
        // The widget takes focus itself and listens to its own focus changes, so onFocusChange can
        // pass focus on to the selected tab.
        this.setFocusable(true);
        this.setOnFocusChangeListener(this);
    }

    /**
     * Maps drawing slot i to a child index so the selected index comes last and the others keep
     * their order: with 4 children and mSelectedTab 1, slots 0 to 3 give 0, 2, 3, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (i == childCount - 1) {
            return mSelectedTab;
        } else if (i >= mSelectedTab) {
            return i + 1;
        } else {
            return i;
        }
    }

    public View getChildTabViewAt(int index) {
        return mFrameRoot.getChildAt(index);
    }

    public int getTabCount() {
        return mFrameRoot.getChildCount();
    }

    @Override
    public void childDrawableStateChanged(View child) {
        // Only a state change of the selected tab forces a redraw; the count check skips the
        // lookup when the strip is empty.
        if (getTabCount() > 0 && child == getChildTabViewAt(mSelectedTab)) {
            // To make sure that the bitmap is redrawn
            invalidate();
        }
        super.childDrawableStateChanged(child);
    }

    public void setCurrentTab(int index) {
        // Out-of-range indexes leave the selection unchanged; otherwise the old tab is deselected
        // before mSelectedTab moves.
        if (index < 0 || index >= getTabCount()) {
            return;
        }

        getChildTabViewAt(mSelectedTab).setSelected(false);
        mSelectedTab = index;
        getChildTabViewAt(mSelectedTab).setSelected(true);
    }

    public void focusCurrentTab(int index) {
        // The old index is saved because setCurrentTab overwrites mSelectedTab; focus is requested
        // only when the selection actually moved.
        final int oldTab = mSelectedTab;

        // set the current tab
        setCurrentTab(index);

        // tab selection change only if needed.
        if (oldTab != index) {
            getChildTabViewAt(index).requestFocus();
        }

        // スクロール補正
        if (!getChildTabViewAt(index).getGlobalVisibleRect(mRectSelectedTab)) {
            this.smoothScrollTo(getChildTabViewAt(index).getLeft(), 0);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        final int tabNum = getTabCount();
        // Tabs are enabled or disabled together with the strip.
        for (int i = 0; i < tabNum; i++) {
            getChildTabViewAt(i).setEnabled(enabled);
        }
    }

    // インタフェース　ここから

    /**
     * スクロールを同期するために、もう一方のWidgetを使用する。
     * 一箇所だけ設定すればそれが他方にも設定される。（相互設定）
     */
    void setAnotherTabWidget(YCBTabWidget another) {
        // Links both widgets to each other, so calling this on either side is enough; another must
        // not be null.
        mAnotherTabWidget = another;
        mAnotherTabWidget.mAnotherTabWidget = this;
    }

    void addTabView(View view) {
        view.setFocusable(true);
        view.setClickable(true);

        mFrameRoot.addView(view);
        // Read after addView, so position is the new tab's index, e.g. 2 when two tabs were
        // already present.
        int position = getTabCount() - 1;

        view.setOnClickListener(new TabClickListener(this, position));
        // The tab shares this widget's focus listener, which turns a tab gaining focus into a
        // selection.
        view.setOnFocusChangeListener(this);

        // The scroll is posted instead of done here, so it runs on a later turn of the looper,
        // after this call returns.
        mHandler.sendEmptyMessage(MSG_ADDVIEW);
    }

    void removeTabViews(int index, int count) {
        mFrameRoot.removeViews(index, count);

        // If the selection fell off the end it moves to the rightmost remaining tab: removing tabs
        // 3 and 4 of 5 while tab 4 was selected leaves tab 2 selected.
        if (mSelectedTab >= getTabCount()) {
            // 表示上限外のタブが選択されていたら、一番右のタブを選択する。
            mSelectedTab = getTabCount() - 1;
            setCurrentTab(mSelectedTab);
        }
    }

    void removeAllTabViews() {
        mFrameRoot.removeAllViews();
        // Resets the selection to the first position, so the next setCurrentTab does not look up a
        // tab that no longer exists.
        mSelectedTab = 0;
    }

    void setTabSelectionListener(OnTabSelectionChanged listener) {
        mSelectionChangedListener = listener;
    }

    // インタフェース　ここまで

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // When the strip itself gains focus and has tabs, focus is handed to the selected tab,
        // whose own focus event then runs the loop below.
        if (v == this && hasFocus && getTabCount() > 0) {
            getChildTabViewAt(mSelectedTab).requestFocus();
            return;
        }

        if (hasFocus) {
            final int tabNum = getTabCount();
            // A tab gaining focus becomes the selected tab and is reported with clicked set to
            // false; losing focus changes nothing.
            for (int i = 0; i < tabNum; i++) {
                if (getChildTabViewAt(i) == v) {
                    setCurrentTab(i);
                    mSelectionChangedListener.onTabSelectionChanged(i, false);
                    break;
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Mirrors every scroll to the paired widget; the echo back stops because scrolling to the
        // current offset does not fire onScrollChanged again.
        if (mAnotherTabWidget != null) {
            mAnotherTabWidget.scrollTo(l, t);
        }
    }

}
