/*
 * Background job from setUpViewsBookmark that reads all root items from the manager off the UI
 * thread and posts them back through mHandler, carrying the folder to open first, which may be
 * null.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import java.util.List;

class YJABookmark3Activity$2 implements Runnable {
    
    final YJABookmark3Activity activity;
    final YJABookmark3Data folder;

    YJABookmark3Activity$2(YJABookmark3Activity activity, YJABookmark3Data folder) {
        this.activity = activity;
        this.folder = folder;
    }

    public void run() {
        final List datas = activity.mBookmarkManager.getAllBookmarksFromRoot();

        activity.mHandler.post(new YJABookmark3Activity$2$1(this, datas));
    }
}
