/*
 * Tap handler for a bookmark list: a folder tap opens that folder, and a bookmark tap opens its
 * URL in the browser with the tapped position passed on for reporting.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.view.View;
import android.widget.AdapterView;

class YJABookmark3Activity$6 implements AdapterView.OnItemClickListener {

    final YJABookmark3Activity activity;
    final YJABookmark3Adapter adapter;

    YJABookmark3Activity$6(YJABookmark3Activity activity, YJABookmark3Adapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void onItemClick(AdapterView listview, View v, int position, long id) {
        
        //在编辑状态;
        if (activity.isEditmode()) {
            // Taps do nothing while isEditmode reports true.
            return;
        }

        YJABookmark3Data data = adapter.getItem(position);
        if (data.isFolder) {
            // フォルダをクリックした場合、次の階層に移動
            activity.showNextFolder(data);

        } else {
            // The blank placeholder is neither a folder nor a real bookmark, so tapping it does
            // nothing.
            if (!data.isBlank) {
                activity.loadUrl(data.url, false, position);
            }
        }
    }
}
