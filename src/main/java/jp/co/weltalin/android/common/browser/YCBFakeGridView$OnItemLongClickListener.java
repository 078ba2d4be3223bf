/*
 * Callback for a long press on a grid cell; the grid ignores its result.
 */
package jp.co.weltalin.android.common.browser;

import android.view.View;

public interface YCBFakeGridView$OnItemLongClickListener {
    boolean onItemLongClick(YCBFakeGridView parent, View view, int position, long id);
}
