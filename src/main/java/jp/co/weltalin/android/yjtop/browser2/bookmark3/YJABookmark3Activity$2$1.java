/*
 * Runs on the UI thread once the root items have been loaded in the background. It adds their list
 * as the flipper's first child, then opens the requested start folder or, if there is none,
 * updates the empty view.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import java.util.List;

class YJABookmark3Activity$2$1 implements Runnable {

    final YJABookmark3Activity$2 task;
    final List datas;

    YJABookmark3Activity$2$1(YJABookmark3Activity$2 task, List datas) {
        this.task = task;
        this.datas = datas;
    }

    public void run() {
        task.activity.mBookmarkFlipper.addView(task.activity.createBookmarkListView(datas));
        // A non-folder or null start item opens nothing, so only the root is shown.
        if (task.folder != null && task.folder.isFolder) {
            task.activity.showNextFolder(task.folder);
        } else {
            task.activity.checkBookmarkExist();
        }
    }
}
