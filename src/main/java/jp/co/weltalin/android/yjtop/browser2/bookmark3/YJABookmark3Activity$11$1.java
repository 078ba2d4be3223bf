/*
 * Worker-thread part of a move. It collects the ids of the chosen items, looks up the folder at
 * the tapped index and asks the manager to change their folder in one call.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

class YJABookmark3Activity$11$1 implements Runnable {

    final YJABookmark3Activity$11 listener;
    final int which;

    YJABookmark3Activity$11$1(YJABookmark3Activity$11 listener, int which) {
        this.listener = listener;
        this.which = which;
    }

    public void run() {
        long ids[] = new long[listener.moveItems.size()];
        // which is the tapped row of the move dialog, whose rows were built from the same folders
        // list in the same order, so row 2 picks folders.get(2).
        long target = ((YJABookmark3Data) listener.folders.get(which)).id;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((YJABookmark3Data) listener.moveItems.get(i)).id;
        }

        // On failure code 100000 is sent to mHandler; on success the UI update is posted together
        // with the target folder id.
        if (!listener.activity.mBookmarkManager.changeFolder(ids, target)) {
            listener.activity.mHandler.sendEmptyMessage(100000);
        } else {
            // UI
            listener.activity.mHandler.post(new YJABookmark3Activity$11$1$1(this, target));
        }
    }
}
