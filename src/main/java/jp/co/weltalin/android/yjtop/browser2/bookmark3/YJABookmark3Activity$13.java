/*
 * Menu handler for a long-pressed folder: row 0 reopens the folder name dialog to rename it, and
 * row 1 shows the delete confirmation, which uses the folder wording because the item's isFolder
 * is true.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.content.DialogInterface;

class YJABookmark3Activity$13 implements DialogInterface.OnClickListener {

    final YJABookmark3Activity activity;
    final YJABookmark3Data data;

    YJABookmark3Activity$13(YJABookmark3Activity activity, YJABookmark3Data data) {
        this.activity = activity;
        this.data = data;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:  // 編集
            activity.showFolderDialog(data);
            break;
        case 1:  // 削除
            activity.showDeleteBookmarkDialog(data);
            break;
        default:
        }
    }
}
