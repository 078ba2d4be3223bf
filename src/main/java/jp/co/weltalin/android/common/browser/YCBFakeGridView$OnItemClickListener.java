/*
 * Callback for a tap on a grid cell, with its adapter position and id.
 */
package jp.co.weltalin.android.common.browser;

import android.view.View;

public interface YCBFakeGridView$OnItemClickListener {
    void onItemClick(YCBFakeGridView parent, View view, int position, long id);
}
