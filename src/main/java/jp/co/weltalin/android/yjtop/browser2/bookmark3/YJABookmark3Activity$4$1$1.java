/*
 * Runs on the UI thread after a drop on the title bar has moved the item to the root. It appends
 * the dragged item to the end of the root list and removes the blank placeholder from the list the
 * drag started in.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.widget.ListView;

class YJABookmark3Activity$4$1$1 implements Runnable {

    final YJABookmark3Activity$4$1 runnable;

    YJABookmark3Activity$4$1$1(YJABookmark3Activity$4$1 runnable) {
        this.runnable = runnable;
    }

    public void run() {
        YJABookmark3Adapter rootAdapter = (YJABookmark3Adapter) ((ListView) runnable.listener.activity.mBookmarkFlipper.getChildAt(0)).getAdapter();
        // Using getCount() as the index places the item after every existing root row.
        rootAdapter.insert(runnable.listener.activity.mDragObj, rootAdapter.getCount());
        runnable.listener.adapter.remove(runnable.listener.activity.mBlankObj);
        rootAdapter.notifyDataSetChanged();
    }
}
