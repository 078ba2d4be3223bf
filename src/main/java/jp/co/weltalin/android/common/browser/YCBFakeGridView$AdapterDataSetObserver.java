/*
 * Forwards adapter data changes to the grid by posting the grid's rebuild message to its
 * main-thread handler. Invalidation is only logged.
 */
package jp.co.weltalin.android.common.browser;

import android.database.DataSetObserver;

import jp.co.weltalin.android.common.YLog;

final class YCBFakeGridView$AdapterDataSetObserver extends DataSetObserver {
    final YCBFakeGridView grid;

    YCBFakeGridView$AdapterDataSetObserver(YCBFakeGridView grid)
    {
        this.grid = grid;
    }

    @Override
    public void onChanged()
    {
        // MSG_ON_CHANGE
        grid.mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onInvalidated()
    {
        YLog.e(YCBFakeGridView.TAG, "onInvalidated");
    }
}
