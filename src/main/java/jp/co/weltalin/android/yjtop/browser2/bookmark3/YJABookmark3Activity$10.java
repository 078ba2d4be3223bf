/*
 * OK handler of the delete confirmation dialog, which runs the database delete on a new thread
 * kept in activity.mThread.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.content.DialogInterface;

class YJABookmark3Activity$10 implements DialogInterface.OnClickListener {

    final YJABookmark3Activity activity;
    final YJABookmark3Data deleteItem;

    YJABookmark3Activity$10(YJABookmark3Activity activity, YJABookmark3Data deleteItem) {
        this.activity = activity;
        this.deleteItem = deleteItem;
    }

    public void onClick(DialogInterface dialog, int which) {
        // A click is dropped while the previous worker is still alive, so bookmark operations
        // never overlap; the activity's first mThread is never started, so the first click always
        // goes through.
        if (activity.mThread.isAlive()) {
            return;
        } else {
            //DB操作
            activity.mThread = new Thread(new YJABookmark3Activity$10$1(this));
            activity.mThread.start();

            return;
        }
    }
}
