/*
 * Worker-thread part of a drop onto a folder row: the dragged item moves into that folder by id,
 * and only on success is the placeholder removal posted to the UI thread.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

class YJABookmark3Activity$4$2 implements Runnable {

    final YJABookmark3Activity$4 listener;
    final YJABookmark3Data data;

    YJABookmark3Activity$4$2(YJABookmark3Activity$4 listener, YJABookmark3Data data) {
        this.listener = listener;
        this.data = data;
    }

    public void run() {
        if (listener.activity.mBookmarkManager.changeFolder(listener.activity.mDragObj, data.id)) {
            listener.activity.mHandler.post(new YJABookmark3Activity$4$2$1(this));
        }
    }
}
