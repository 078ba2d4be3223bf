/*
 * Worker-thread part of a drop on the title bar: the dragged item is moved to folder 0, the root,
 * and only on success are its folderId updated and the list change posted; on failure nothing
 * happens.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

class YJABookmark3Activity$4$1 implements Runnable {

    final YJABookmark3Activity$4 listener;

    YJABookmark3Activity$4$1(YJABookmark3Activity$4 listener) {
        this.listener = listener;
    }

    public void run() {
        if (listener.activity.mBookmarkManager.changeFolder(listener.activity.mDragObj, 0L)) {
            listener.activity.mDragObj.folderId = 0L;
            listener.activity.mHandler.post(new YJABookmark3Activity$4$1$1(this));
        }
    }
}
