/*
 * Worker-thread part of a reorder: the manager moves the dragged item relative to dst, which
 * onDropped chose from the row above the drop position or the blank placeholder.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

class YJABookmark3Activity$4$3 implements Runnable {

    final YJABookmark3Activity$4 listener;
    final YJABookmark3Data dst;

    YJABookmark3Activity$4$3(YJABookmark3Activity$4 listener, YJABookmark3Data dst) {
        this.listener = listener;
        this.dst = dst;
    }

    public void run() {
        listener.activity.mBookmarkManager.move(listener.activity.mDragObj, dst);
    }
}
