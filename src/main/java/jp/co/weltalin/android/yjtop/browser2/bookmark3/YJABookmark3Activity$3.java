/*
 * Click listener of the new-folder button, which opens the folder name dialog with an empty title
 * and so creates a folder instead of renaming one.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.view.View;

class YJABookmark3Activity$3 implements View.OnClickListener {

    final YJABookmark3Activity activity;

    YJABookmark3Activity$3(YJABookmark3Activity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showFolderDialog();
    }
}
