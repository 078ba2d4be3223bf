/*
 * Worker-thread part of the folder dialog's OK button. With updateData it renames that folder;
 * without it, it adds a new folder. The failure codes go to mHandler, and on success the UI update
 * is posted with newFolder filled only for a creation.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

class YJABookmark3Activity$8$1 implements Runnable {

    /**
     * Stays null for a rename; the UI step appends it only when a folder was created.
     */
    YJABookmark3Data newFolder;
    final YJABookmark3Activity$8 listener;

    YJABookmark3Activity$8$1(YJABookmark3Activity$8 listener) {
        this.listener = listener;
        newFolder = null;
    }

    public void run() {
        if (listener.updateData != null) {
            // 更新
            String oldTitle = listener.updateData.title;
            // The title is changed before the update call and set back to oldTitle if the update
            // fails, so a failed rename leaves the item as it was.
            listener.updateData.title = listener.inputtedTitle;
            if (!listener.activity.mBookmarkManager.update(listener.updateData)) {
                listener.updateData.title = oldTitle;
                listener.activity.mHandler.sendEmptyMessage(0);
                return;
            }
        } else {
            // DB登録処理
            long ret = listener.activity.mBookmarkManager.addFolder(listener.inputtedTitle);
            // -1 maps to the generic error (code 0) and -2 to the folder-limit error (code 2); any
            // other value, for example 12, becomes the new folder's id.
            if (ret == -1L) {
                listener.activity.mHandler.sendEmptyMessage(0);
                return;
            } else if (ret == -2L) {
                // フォルダ数が上限を超えたときのエラー
                listener.activity.mHandler.sendEmptyMessage(2);
                return;
            } else {
                // OK
                newFolder = new YJABookmark3Data(ret, listener.inputtedTitle);
            }
        }

        // スレッドなので、UIThreadで動かす
        listener.activity.mHandler.post(new YJABookmark3Activity$8$1$1(this));
    }
}
