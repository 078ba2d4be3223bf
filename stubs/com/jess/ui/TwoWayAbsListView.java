// Stand-in for the TwoWayGridView library's list base (no registry serves it): the adapter's views
// in a horizontally scrolled row, with the scroll listener told when a touch scrolls it. Called
// members only.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class TwoWayAbsListView extends TwoWayAdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

        void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private ListAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    final LinearLayout mRow;
    private final HorizontalScrollView mScroller;

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new HorizontalScrollView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                // Only touch scroll and idle are reported and SCROLL_STATE_FLING never is, unlike
                // the library, which reports a fling.
                if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                return super.onTouchEvent(ev);
            }

            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (mOnScrollListener != null && mAdapter != null) {
                    // Reports the first visible item as 0 and every item as visible, unlike the
                    // library, which reports the items actually on screen.
                    mOnScrollListener.onScroll(TwoWayAbsListView.this, 0, mAdapter.getCount(), mAdapter.getCount());
                }
            }
        };
        mRow = new LinearLayout(context);
        mScroller.addView(mRow);
        addView(mScroller, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void reportScrollState(int state) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, state);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setSmoothScrollbarEnabled(boolean enabled) {
        mScroller.setSmoothScrollingEnabled(enabled);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        mRow.removeAllViews();
        if (adapter != null) {
            layoutItems(adapter);
        }
    }

    /** Puts the adapter's views into the row. */
    abstract void layoutItems(ListAdapter adapter);

    /** The item's view, made by the adapter, tapped as the item. */
    View makeItem(final ListAdapter adapter, final int position, ViewGroup parent) {
        // Passes no convertView, so views are never recycled, unlike the library.
        final View view = adapter.getView(position, null, parent);
        if (adapter.isEnabled(position)) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, adapter.getItemId(position));
                }
            });
        }
        return view;
    }
}
