/*
 * Lays out adapter views as a grid built from nested LinearLayouts. There is one horizontal row
 * per line, and each row holds equal-width RelativeLayout containers that each wrap one adapter
 * view. setAdapter and adapter changes post a rebuild to a main-thread handler, which resizes the
 * rows and containers and then fills them, reusing each container's current view. One shared
 * listener maps the last touch point to a cell for clicks and long clicks, while each filled
 * container has its own listener for the selector highlight.
 */
package jp.co.weltalin.android.common.browser;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

/**
 * LinearLayoutを入れ子にしてアダプタの内容を格子状に表示するビュー。
 * 
 * 以下のようにセルが並ぶものとして実装されている
 * Lv1B1 Lv1B2
 * Lv2B1 Lv2B2
 * ...
 */
public class YCBFakeGridView extends LinearLayout {

    public static final int INVALID_POSITION = -1;

    static final String TAG = YCBFakeGridView.class.getSimpleName();

    /**
     * Package-visible so the helper listeners can read it; null gives an empty grid.
     */
    ListAdapter mAdapter = null;

    private final YCBFakeGridView$AdapterDataSetObserver mDataSetObserver = new YCBFakeGridView$AdapterDataSetObserver(this);

    Drawable mSelector;
    private YCBFakeGridView$OnItemClickListener mOnItemClickListener = null;
    private YCBFakeGridView$OnItemLongClickListener mOnItemLongClickListener = null;
    /**
     * Message codes for mHandler. The data-set observer sends the rebuild code 0 as a literal, so
     * this value must stay 0.
     */
    private static final int MSG_ON_CHANGE = 0;
    private static final int MSG_REQUEST_LAYOUT = 1;

    private Rect mSelectorPadding = new Rect();

    /**
     * Cells per row. Positions run row-major, so position p is in row p / mNumColumns and column p
     * % mNumColumns. It is used as a divisor throughout, so it must stay at least 1.
     */
    int mNumColumns = 1;

    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ON_CHANGE:
                    // Drops rebuild requests queued in the meantime, so a burst of changes leads
                    // to a single rebuild.
                    removeMessages(MSG_ON_CHANGE);
                    onMsgOnChange();
                    break;
                case MSG_REQUEST_LAYOUT:
                    removeMessages(MSG_REQUEST_LAYOUT);
                    break;
            }
        };
    };

    public YCBFakeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YCBFakeGridView(Context context) {
        super(context);
        init();
    }

    /**
     * mGridEventListener is already assigned here, because field initializers run before the
     * constructor body. The vertical orientation stacks the rows.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setSelector(R.drawable.ycb_window_bg_pressed);
        setOnClickListener(mGridEventListener);
        setOnLongClickListener(mGridEventListener);
        setOnTouchListener(mGridEventListener);
    }

    /**
     * Moves the observer from the old adapter to the new one and queues a rebuild, including when
     * the new adapter is null.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        mAdapter = adapter;
        if (mAdapter == null)
        {
            requestLayout();
            mHandler.sendEmptyMessage(MSG_ON_CHANGE);
        }
        else
        {
            mAdapter.registerDataSetObserver(mDataSetObserver);
            requestLayout();
            mHandler.sendEmptyMessage(MSG_ON_CHANGE);
        }
    }

    public void setOnItemClickListener(YCBFakeGridView$OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public boolean performItemClick(View view, int position, long id)
    {
        if (mOnItemClickListener == null) {
            return false;
        }

        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    public void setOnItemLongClickListener(YCBFakeGridView$OnItemLongClickListener listener)
    {
        mOnItemLongClickListener = listener;
    }

    public boolean performItemLongClick(View view, int position, long id)
    {
        if (mOnItemLongClickListener == null) {
            return false;
        }
        mOnItemLongClickListener.onItemLongClick(this, view, position, id);
        return true;
    }

    /**
     * Takes effect at the next rebuild; this method does not queue one itself.
     */
    public void setNumColumns(int numColumns)
    {
        mNumColumns = numColumns;
    }

    /**
     * Resource id 0 clears the selector, so touched cells then get no background.
     */
    public void setSelector(int resID)
    {
        if (resID == 0) {
            mSelector = null;
            mSelectorPadding.setEmpty();
        } else {
            mSelector = getContext().getResources().getDrawable(resID);
            mSelector.getPadding(mSelectorPadding);
        }
    }

    public Drawable getSelector() {
        return mSelector;
    }

    public int getCount() {
        return (mAdapter == null) ? 0 : mAdapter.getCount();
    }

    /**
     * Runs only from the handler. With no adapter it removes every row. Otherwise it resizes the
     * structure, fills each container from the adapter, empties the containers past the last item,
     * and queues a layout message.
     */
    final void onMsgOnChange() {
        if (mAdapter == null) {
            removeAllViews();
            requestLayout();
        } else {
            final int count = mAdapter.getCount();
            // Rounds up: adding 0.9999 before truncating turns 5 items in 2 columns (2.5) into 3
            // rows, 4 items (2.0) into 2 rows, and 0 items into none.
            final int rows = (int)(((float)count / (float)mNumColumns) + 0.9999f);

            // 格子の親にあたるLinearLayoutを作成
            makeGridLayout(rows, mNumColumns);

            // A grid without a parent is skipped until the next change. Until the parent has a
            // height, the rebuild is requeued on each pass.
            View parent = (View)getParent();
            if (parent == null) {
                return;
            }
            if (parent.getHeight() == 0) {
                // 親ビューが生成されていない場合はやり直す
                requestLayout();
                mHandler.sendEmptyMessage(MSG_ON_CHANGE);
                return;
            }
            // 各セルにアダプタのビューを設定
            for (int y = 0; y < rows; ++y) {
                for (int x = 0; x < mNumColumns; ++x) {
                    int position = mNumColumns * y + x;
                    RelativeLayout cellParent = getCellParent(y, x);
                    View cell = cellParent.getChildAt(0);
                    // Containers in the last row that lie past the final item lose their view and
                    // background, so no stale view or selector highlight remains.
                    if (position >= count) {
                        // 子部品を削除
                        cellParent.removeAllViews();
                        // 背景をクリア
                        cellParent.setBackgroundResource(0);
                        continue;
                    }
                    // アダプタからセルのビューを取得
                    View newCell = mAdapter.getView(position, cell, YCBFakeGridView.this);
                    // A container filled from empty also gets a cell touch listener. A different
                    // returned view replaces the old one, while the same view is left in place.
                    if (cell == null) {
                        cellParent.setOnTouchListener(new YCBFakeGridView$CellEventListener(YCBFakeGridView.this));
                        cellParent.addView(newCell);
                    } else if (newCell != cell) {
                        cellParent.removeView(cell);
                        cellParent.addView(newCell);
                    }
                }
            }
            mHandler.sendEmptyMessage(MSG_REQUEST_LAYOUT);
        }

    }

    // グリッド表示のレイアウトを作成
    private void makeGridLayout(int rows, int columns) {
        // Adds or removes rows at the end until exactly rows exist. It then pads or trims every
        // row to exactly columns containers, keeping existing containers and their views.
        Context context = getContext();
        int childrenCount = getChildCount();
        if (childrenCount < rows) {
            int addCount = rows - childrenCount;
            for (int i = 0; i < addCount; i++) {
                LinearLayout rowContainer = new LinearLayout(context);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                rowContainer.setAddStatesFromChildren(false);
                addView(rowContainer, rowLp);
            }
        } else if (childrenCount > rows) {
            int deleteCount = childrenCount - rows;
            for (int i = 0; i < deleteCount; ++i) {
                // 削除するたびに後ろの子が詰まるので、常に同じ位置を削除する
                View childView = getChildAt(rows);
                if (childView != null) {
                    removeView(childView);
                }
            }
        }

        for (int i = 0; i < rows; ++i) {
            LinearLayout rowContainer = (LinearLayout)getChildAt(i);
            final int columnCount = rowContainer.getChildCount();
            if (columnCount < columns) {
                int addCount = columns - columnCount;
                for (int k = 0; k < addCount; ++k) {
                    RelativeLayout row = new RelativeLayout(context);
                    // Width 0 with weight 1 gives every cell an equal share of the row width.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1.0f;
                    row.setGravity(Gravity.CENTER);
                    rowContainer.addView(row, lp);
                }
            } else if (columnCount > columns) {
                int deleteCount = columnCount - columns;
                for (int k = 0; k < deleteCount; ++k) {
                    rowContainer.removeViewAt(columns);
                }
            }
        }
    }

    /**
     * Assumes row y and column x exist. This holds for positions below the count once
     * makeGridLayout has run for that count.
     */
    final RelativeLayout getCellParent(int y, int x) {
        return (RelativeLayout)(((LinearLayout)getChildAt(y)).getChildAt(x));
    }

    /**
     * 画面上の座標(x, y)を含むセルの位置を返す。
     * 
     * @param x 画面上のX座標
     * @param y 画面上のY座標
     * @return セルの位置。該当するセルがない場合は-1
     */
    public int rawPointToPosition(int x, int y) {
        // Tests each item's container in position order and returns the first whose visible
        // on-screen rectangle contains the point. The adapter must be non-null, which the grid's
        // click handlers check first.
        int ret = -1;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; ++i) {
            RelativeLayout cell = getCellParent(i / mNumColumns, i % mNumColumns);
            Rect rect = mRect;
            cell.getGlobalVisibleRect(rect);
            if (rect.contains(x, y)) {
                return i;
            }
        }

        return ret;
    }

    /**
     * The cell currently showing the selector, shared with the per-cell touch listeners; null
     * until a cell is touched.
     */
    View mPrevSelectedCell = null;

    private final YCBFakeGridView$GridEventListener mGridEventListener = new YCBFakeGridView$GridEventListener(this);
    private final Rect mRect = new Rect();

    /**
     * Passes every touch to the shared listener first, so click handling sees the latest
     * coordinates. That listener always returns false, so normal handling, including click
     * detection, still runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = mGridEventListener.onTouch(this, event);
        if (b) { return true; }
        return super.onTouchEvent(event);
    }

}
