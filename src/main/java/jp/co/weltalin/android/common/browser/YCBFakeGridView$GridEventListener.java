/*
 * Grid-wide click, long-click and touch listener. Touch events record the last raw screen
 * coordinates. Clicks then map that point to an adapter position and forward the position, its id
 * and the cell container to the grid's item listeners. This relies on touches being seen before
 * the click they produce.
 */
package jp.co.weltalin.android.common.browser;

import android.view.MotionEvent;
import android.view.View;

final class YCBFakeGridView$GridEventListener implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    final YCBFakeGridView grid;
    /**
     * Last raw touch coordinates, both -1 until the first touch is seen.
     */
    private int mLastRawX;
    private int mLastRawY;

    YCBFakeGridView$GridEventListener(YCBFakeGridView grid) {
        this.grid = grid;
        mLastRawX = -1;
        mLastRawY = -1;
    }

    public void onClick(View view) {
        if (grid.mAdapter == null) {
            return;
        }
        // 最後のタッチ座標からクリック位置を特定
        int selectedPosition = grid.rawPointToPosition(mLastRawX, mLastRawY);
        if (selectedPosition != YCBFakeGridView.INVALID_POSITION) {
            long id = grid.mAdapter.getItemId(selectedPosition);
            // Row and column come from the row-major layout: with 2 columns, position 5 is row 2,
            // column 1.
            int y = selectedPosition / grid.mNumColumns;
            int x = selectedPosition % grid.mNumColumns;
            grid.performItemClick(grid.getCellParent(y, x), selectedPosition, id);
        }
    }

    public boolean onLongClick(View view) {
        if (grid.mAdapter == null) {
            return false;
        }
        int selectedPosition = grid.rawPointToPosition(mLastRawX, mLastRawY);
        if (selectedPosition != YCBFakeGridView.INVALID_POSITION) {
            long id = grid.mAdapter.getItemId(selectedPosition);
            int y = selectedPosition / grid.mNumColumns;
            int x = selectedPosition % grid.mNumColumns;
            View selectedView = grid.getCellParent(y, x);
            selectedView.setPressed(false);

            grid.performItemLongClick(selectedView, selectedPosition, id);
        }
        // Returns false even after a listener ran, so the long press is not reported as consumed.
        return false;
    }

    public boolean onTouch(View view, MotionEvent event) {
        mLastRawX = (int)event.getRawX();
        mLastRawY = (int)event.getRawY();
        return false;
    }

}
