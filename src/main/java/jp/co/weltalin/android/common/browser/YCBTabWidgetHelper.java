/*
 * Keeps a header's tab strip in step with the browser's tab list and turns strip events into
 * activity calls. refresh makes the number of tab views equal the tab count by inflating new views
 * at the end or dropping extra ones from the end, relabels every tab, wires its delete button and
 * moves the selection to the current tab. Selection reports from the strip switch windows, the add
 * button opens a home page window, and each delete button closes the tab at its position. If the
 * header has no tab area, the helper keeps no widget and refresh does nothing.
 */
package jp.co.weltalin.android.common.browser;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class YCBTabWidgetHelper implements View.OnClickListener, YCBTabWidget.OnTabSelectionChanged {

    private static final String TAG = YCBTabWidgetHelper.class.getSimpleName();

    YCBBrowserActivity mActivity;
    final YCBTabControl mTabControl;
    private final YCBTabWidget mTabWidget;
    private final View mBtnTabAdd;
    /**
     * Layout resource inflated for each tab view.
     */
    private final int mTabRes;

    // タブ位置ごとの削除ボタンクリックリスナー。
    // onClickではviewのIDだけを見て削除タブの位置を判別できないため。
    private final SparseArray mDelClickListener = new SparseArray();

    YCBTabWidgetHelper(YCBHeader header, int addRes, int tabRes) {
        // The header's context must be a YCBBrowserActivity, since it is cast directly.
        mActivity = (YCBBrowserActivity) header.getContext();
        mTabControl = mActivity.getTabControl();
        mTabRes = tabRes;

        final ViewGroup tabArea = (ViewGroup) header
                .findViewById(R.id.ycb_header_tab);
        // Without the tab area there is no widget or add button; refresh and setAnotherTabWidget
        // check mTabWidget for null.
        if (tabArea == null) {
            mTabWidget = null;
            mBtnTabAdd = null;
        } else {
            mTabWidget = new YCBTabWidget(mActivity);
            tabArea.addView(mTabWidget, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            mTabWidget.setTabSelectionListener(this);

            mBtnTabAdd = header.findViewById(R.id.ycb_header_tab_add);
            mBtnTabAdd.setOnClickListener(this);

            // One delete listener is made for each position 0 to 7, matching the eight-tab limit
            // at which refresh disables the add button.
            for (int i = 0; i < 8; i++) {
                mDelClickListener.append(i, new OnTabDeleteClickListener(this, i));
            }

            refresh();
        }
    }

    void refresh() {
        if (mTabWidget != null) {

            final int tabNum = mTabControl.getTabCount();
            // With no tabs every view is removed, and the rest of the update, including the add
            // button and focus, is skipped.
            if (tabNum == 0) {
                mTabWidget.removeAllTabViews();
            } else {
                // タブ数に応じてWidgetを拡張する。
                final int adjust = tabNum - mTabWidget.getTabCount();
                // Example: with 3 tabs and 5 views adjust is -2 and views 3 and 4 are removed;
                // with 3 tabs and 1 view two views are inflated. The inflater gets the strip as
                // parent only for layout parameters and does not attach the view, since addTabView
                // adds it.
                if (adjust > 0) {
                    // タブ追加
                    final LayoutInflater inflater = mActivity.getLayoutInflater();
                    for (int i = 0; i < adjust; i++) {
                        View v = inflater.inflate(mTabRes, mTabWidget, false);
                        mTabWidget.addTabView(v);
                    }

                } else if (adjust < 0) {
                    // タブ削除
                    mTabWidget.removeTabViews(tabNum, -adjust);
                }

                // 更新
                final int l = tabNum;
                // Every tab is relabelled on each call, not only new ones, so titles follow the
                // tabs at their positions; populatePickerData runs before the title is read.
                for (int i = 0; i < l; i++) {
                    View tabView = mTabWidget.getChildTabViewAt(i);

                    // ピッカー用ラベル
                    final TextView pickerLabel = (TextView) tabView
                            .findViewById(R.id.ycb_header_tab_label);
                    final YCBTab tab = mTabControl.getTab(i);
                    tab.populatePickerData();
                    pickerLabel.setText(tab.getTitle());

                    View pickerDelete = tabView.findViewById(R.id.ycb_header_tab_delete);
                    if (pickerDelete != null) {
                        // The listener for position i is shared by whichever view sits at i, so
                        // the delete button always closes the tab at that position.
                        pickerDelete.setOnClickListener((View.OnClickListener)mDelClickListener.get(i));
                    }
                }

                // No further tabs can be added once there are eight.
                mBtnTabAdd.setEnabled(tabNum != 8);
                // Selects and scrolls to the current tab last, after every view exists.
                mTabWidget.focusCurrentTab(mTabControl.getCurrentIndex());
            }
        }
    }

    /**
     * もう一方の{@link YCBTabWidget}を設定。
     */
    void setAnotherTabWidget(YCBTabWidgetHelper another) {
        if (mTabWidget != null) {
            // Pairs the two strips so they scroll together; another's widget must be present
            // whenever this one is.
            mTabWidget.setAnotherTabWidget(another.mTabWidget);
        }
    }

    // view.OnClickListener
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ycb_header_tab_add) {
            mActivity.openWindowToHomePage();
        }
    }

    // OnTabSelectionChanged
    @Override
    public void onTabSelectionChanged(int index, boolean clicked) {
        // Both clicks and focus changes end here, and clicked is not used; choosing the tab that
        // is already current does nothing, and needsResume is true when switchToWindow returns
        // false.
        final int currentIndex = mTabControl.getCurrentIndex();
        if (index != currentIndex) {
            // Switched to a new tab.
            boolean needsResume = !mActivity.switchToWindow(index);
            mActivity.removeWindowListView(needsResume);
        }
    }

    static final class OnTabDeleteClickListener implements View.OnClickListener {
        
        private final YCBTabWidgetHelper helper;
        private final int mIndex;

        OnTabDeleteClickListener(YCBTabWidgetHelper helper, int index) {
            this.helper = helper;
            mIndex = index;
        }

        @Override
        public void onClick(View v) {
            // The current index is read before closing, since closing changes the tab list. If no
            // tab is left a home page window opens; if the closed tab was current the previous
            // position is chosen and needsResume is set; otherwise the window list is removed
            // without resuming.
            final int selectIndex = helper.mTabControl.getCurrentIndex();
            boolean needsResume = false;
            // Close the target tab.
            helper.mActivity.closeTab(helper.mTabControl.getTab(mIndex));

            if (helper.mTabControl.getTabCount() == 0) {
                // Open a new tab.
                helper.mActivity.openWindowToHomePage();
            } else if (selectIndex == mIndex) {
                // The closed tab was selected; switch to the previous one.
                helper.mActivity.switchToWindow(mIndex - 1);
                needsResume = true;
            }
            helper.mActivity.removeWindowListView(needsResume);
        }
    }
}
