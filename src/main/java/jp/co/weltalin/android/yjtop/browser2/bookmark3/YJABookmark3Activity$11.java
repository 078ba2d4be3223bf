/*
 * Row-click handler of the move dialog, holding the items to move and the folder list whose titles
 * are the dialog's rows.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.content.DialogInterface;

import java.util.List;

class YJABookmark3Activity$11 implements DialogInterface.OnClickListener {

    final YJABookmark3Activity activity;
    final List folders;
    final List moveItems;

    YJABookmark3Activity$11(YJABookmark3Activity activity, List moveItems, List folders) {
        this.activity = activity;
        this.moveItems = moveItems;
        this.folders = folders;
    }

    public void onClick(DialogInterface dialog, int which) {
        // A tap is dropped while mThread is still alive; otherwise the move runs on a new thread
        // stored in mThread, so later dialog actions can see that it is busy.
        if (activity.mThread.isAlive()) {
            return;
        } else {
            activity.mThread = new Thread(new YJABookmark3Activity$11$1(this, which));
            activity.mThread.start();
            return;
        }
    }
}
