/*
 * Runs on the UI thread after a successful delete. It removes the deleted item from the list in
 * the flipper's current view, redraws that list, updates the empty view and shows a short
 * confirmation toast.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.weltalin.android.yjtop.R;

class YJABookmark3Activity$10$1$1 implements Runnable {

    final YJABookmark3Activity$10$1 runnable;

    YJABookmark3Activity$10$1$1(YJABookmark3Activity$10$1 runnable) {
        this.runnable = runnable;
    }

    public void run() {
        //UI反映
        YJABookmark3Adapter adapter = (YJABookmark3Adapter) ((ListView)runnable.listener.activity.mBookmarkFlipper.getCurrentView()).getAdapter();
        adapter.remove(runnable.listener.deleteItem);
        adapter.notifyDataSetChanged();
        // checkBookmarkExist looks only at the root list, so deleting the last item inside a
        // folder leaves the list layout shown as long as the root still has items.
        runnable.listener.activity.checkBookmarkExist();
        //長押しでは,編集状態ではないと考えられるので,ここではドロップダウンボタンの不活性化は不要
        List deletedBookmarks = new ArrayList();
        deletedBookmarks.add(runnable.listener.deleteItem);
        runnable.listener.activity.toastShort(runnable.listener.activity.getString(R.string.bookmark3_msg_selected_delete));
    }
}
