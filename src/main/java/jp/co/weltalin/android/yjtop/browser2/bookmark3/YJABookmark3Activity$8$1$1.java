/*
 * Runs on the UI thread after a folder was created or renamed. A newly created folder is appended
 * to the current list, the list is redrawn and the empty view is checked, and only a creation
 * sends code 3 for the success toast.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.widget.ListView;

import jp.co.weltalin.android.yjtop.R;

class YJABookmark3Activity$8$1$1 implements Runnable {

    final YJABookmark3Activity$8$1 runnable;

    YJABookmark3Activity$8$1$1(YJABookmark3Activity$8$1 runnable) {
        this.runnable = runnable;
    }

    public void run() {
        ListView listView = (ListView) runnable.listener.activity.mBookmarkFlipper.getCurrentView();
        // With no current list the result cannot be shown, so an error toast appears and the
        // activity closes.
        if (listView == null) {
            // 多重クリックなど、同時に二つ以上のフォルダ作成をリクエストした
            runnable.listener.activity.toastShort(runnable.listener.activity.getString(R.string.error_unkown_f032_text));
            runnable.listener.activity.finish();
            return;
        } else {
            YJABookmark3Adapter adapter = (YJABookmark3Adapter) listView.getAdapter();
            if (runnable.newFolder != null) {
                adapter.add(runnable.newFolder);
            }
            // Redrawing also covers a rename, where the worker changed the title directly on the
            // item that the adapter holds.
            adapter.notifyDataSetChanged();
            runnable.listener.activity.checkBookmarkExist();
            if (runnable.listener.updateData == null) {
                runnable.listener.activity.mHandler.sendEmptyMessage(3);
            }
        }
    }
}
