package jp.co.weltalin.android.toptab.media.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The topics module's pages, one shown at a time: each page is made by the adapter once and
 * handed back to it (as convertView) when its data changes. Next and previous wrap around.
 */
public class TopicsFlipper extends FrameLayout {

    public interface Adapter {
        int getItemViewType(int position);

        View getView(int position, View convertView);

        int getCount();
    }

    public interface FlipListener {
        void onFlipStart();

        void onFlipEnd();
    }

    private Adapter mAdapter;
    private FlipListener mFlipListener;
    private final SparseArray<View> mPages = new SparseArray<View>();
    private int mPosition;

    public TopicsFlipper(Context context) {
        super(context);
    }

    public TopicsFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mPages.clear();
        removeAllViews();
    }

    public void setFlipListener(FlipListener listener) {
        mFlipListener = listener;
    }

    public int getPosition() {
        return mPosition;
    }

    public void show(int position) {
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        if (mFlipListener != null) {
            mFlipListener.onFlipStart();
        }
        mPosition = position;
        View page = mAdapter.getView(position, mPages.get(position));
        mPages.put(position, page);
        if (getChildCount() != 1 || getChildAt(0) != page) {
            removeAllViews();
            addView(page);
        }
        if (mFlipListener != null) {
            mFlipListener.onFlipEnd();
        }
    }

    public void showNext() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        show((mPosition + 1) % mAdapter.getCount());
    }

    public void showPrevious() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        show((mPosition + mAdapter.getCount() - 1) % mAdapter.getCount());
    }

    /** Lays out every page made so far anew. */
    public void notifyDataSetChanged() {
        for (int i = 0; i < mPages.size(); i++) {
            notifyDataSetChanged(mPages.keyAt(i));
        }
    }

    /** Lays out the page at the position anew, if it has been made. */
    public void notifyDataSetChanged(int position) {
        View page = mPages.get(position);
        if (mAdapter != null && page != null) {
            mAdapter.getView(position, page);
        }
    }
}
