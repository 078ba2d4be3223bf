/*
 * Runs on the UI thread after the manager has moved items to another folder, and repeats that move
 * in the adapters. Items sent to the root (id 0) leave the current list and are appended to the
 * root list. Items sent to any other folder only leave the current list, because that folder's
 * list is rebuilt from the manager when it is opened. Afterwards the root's empty view is
 * rechecked and edit mode is toggled.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.widget.ListView;

import java.util.List;

class YJABookmark3Activity$11$1$1 implements Runnable {

    final YJABookmark3Activity$11$1 runnable;
    final long target;

    YJABookmark3Activity$11$1$1(YJABookmark3Activity$11$1 runnable, long target) {
        this.runnable = runnable;
        this.target = target;
    }

    public void run() {
        ListView rootList = (ListView) runnable.listener.activity.mBookmarkFlipper.getChildAt(0);
        ListView currentList = (ListView) runnable.listener.activity.mBookmarkFlipper.getCurrentView();

        YJABookmark3Adapter rootAdapter = (YJABookmark3Adapter) rootList.getAdapter();
        // When the target is the folder already shown, for example folder 5 to folder 5, the
        // adapters are left untouched and only the closing steps run.
        YJABookmark3Adapter currentAdapter = (YJABookmark3Adapter) currentList.getAdapter();

        // 現フォルダの別フォルダへの移動
        if (target != runnable.listener.activity.mCurrentFolderID) {
            if (target == 0L) {
                // ルートへの移動の場合
                for (YJABookmark3Data data : (List<YJABookmark3Data>) runnable.listener.moveItems) {
                    // The in-memory folderId is set to 0 so the item agrees with the root list it
                    // now appears in, for example in later onActivityResult comparisons.
                    data.folderId = target;
                    currentAdapter.remove(data);
                    rootAdapter.add(data);
                }

                currentAdapter.notifyDataSetChanged();
                rootAdapter.notifyDataSetChanged();
            } else {
                // ルート以外への移動の場合、現フォルダ内のアイテムを削除
                for (YJABookmark3Data data : (List<YJABookmark3Data>) runnable.listener.moveItems) {
                    // Only the current list changes; nothing is added anywhere, since the target
                    // folder's list is not on screen.
                    currentAdapter.remove(data);
                }

                currentAdapter.notifyDataSetChanged();
            }
        }

        // rootへ表示されているブックマークが無いか判定
        runnable.listener.activity.checkBookmarkExist();

        // 編集モード終わり
        runnable.listener.activity.toggleEditMode();
    }
}
