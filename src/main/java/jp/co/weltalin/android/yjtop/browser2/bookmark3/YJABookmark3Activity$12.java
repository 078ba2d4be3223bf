/*
 * Menu handler for a long-pressed bookmark: row 0 opens the edit dialog activity and row 1 asks to
 * confirm deletion.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.content.DialogInterface;

class YJABookmark3Activity$12 implements DialogInterface.OnClickListener {

    final YJABookmark3Activity activity;
    final YJABookmark3Data data;

    YJABookmark3Activity$12(YJABookmark3Activity activity, YJABookmark3Data data) {
        this.activity = activity;
        this.data = data;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:  // 編集
            // Set before the edit screen opens so onPause keeps this activity alive while it is
            // covered; onResume clears it again.
            activity.mCallingActivity = true;
            YJABookmark3DialogActivity.showEditBookmarkDialog(activity, data);
            break;
        case 1:  // 削除
            activity.showDeleteBookmarkDialog(data);
            break;
        default:
        }
    }
    
}
