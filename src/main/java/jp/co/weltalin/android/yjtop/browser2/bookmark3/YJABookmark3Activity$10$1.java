/*
 * Worker-thread part of a delete: the manager deletes the item, failure sends code 0 for the
 * generic error dialog, and success posts the list update to the UI thread.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

class YJABookmark3Activity$10$1 implements Runnable {

    final YJABookmark3Activity$10 listener;

    YJABookmark3Activity$10$1(YJABookmark3Activity$10 listener) {
        this.listener = listener;
    }

    public void run() {
        if (!listener.activity.mBookmarkManager.delete(listener.deleteItem)) {
            listener.activity.mHandler.sendEmptyMessage(0);

        } else {
            //UI操作
            listener.activity.mHandler.post(new YJABookmark3Activity$10$1$1(this));

        }
    }
}
