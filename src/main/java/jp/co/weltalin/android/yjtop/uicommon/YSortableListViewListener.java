/*
 * Callbacks for a row drag. Positions are adapter positions; the target may be -1 and the row view
 * null when the finger is over no row.
 */
package jp.co.weltalin.android.yjtop.uicommon;

import android.view.MotionEvent;
import android.view.View;

public interface YSortableListViewListener {
    public void onStartDrag(int position);
    public void onDragged(int positionFrom, int positionTo, View item, MotionEvent event);
    public void onDropped(int positionFrom, int positionTo, View item, MotionEvent event);
}
