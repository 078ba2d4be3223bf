/*
 * Long-press handler: outside edit mode it opens the folder menu for a folder row and the bookmark
 * menu for any other row, then returns true so the press is consumed; in edit mode it returns
 * false and leaves the press to the list.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.view.View;
import android.widget.AdapterView;

class YJABookmark3Activity$7 implements AdapterView.OnItemLongClickListener {
    
    final YJABookmark3Activity activity;

    YJABookmark3Activity$7(YJABookmark3Activity activity) {
        this.activity = activity;
    }

    public boolean onItemLongClick(AdapterView listView, View v, int position, long id) {
        if (activity.isEditmode()) {
            return false;
        } else {
            YJABookmark3Data data = (YJABookmark3Data) listView.getItemAtPosition(position);
            if (data.isFolder) {
                activity.showFolderLongClickMenuDialog(data);
            } else {
                activity.showBookmarkLongClickMenuDialog(data);
            }
            return true;
        }
    }
}
