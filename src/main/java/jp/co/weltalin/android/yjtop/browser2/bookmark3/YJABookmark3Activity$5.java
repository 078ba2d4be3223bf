/*
 * Auto-scroll listener for one bookmark list: when the list starts scrolling during a drag, the
 * blank placeholder is removed and any drop highlight cleared. onDragged can insert the blank
 * again on a later move.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.widget.ListView;

import jp.co.weltalin.android.yjtop.uicommon.YSortableListViewAutoScrollListener;

class YJABookmark3Activity$5 implements YSortableListViewAutoScrollListener {

    final YJABookmark3Activity activity;
    final YJABookmark3Adapter adapter;

    YJABookmark3Activity$5(YJABookmark3Activity activity, YJABookmark3Adapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void onStartAutoScroll() {
        adapter.remove(activity.mBlankObj);
        adapter.setDropTargetFoloderPosition(ListView.INVALID_POSITION, ListView.INVALID_POSITION);

    }

    /**
     * Nothing is restored when scrolling ends; the next onDragged call places the blank.
     */
    public void onFinishAutoScroll() {
    }
}
