package jp.co.weltalin.android.ycommonwidget.search;

import android.view.KeyEvent;
import android.view.View;

/**
 * The enter key in the search box runs the search.
 */
final class SearchKeyListener implements View.OnKeyListener {

    private final AbsSearchActivity activity;

    SearchKeyListener(AbsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            activity.submitQuery();
            return true;
        }
        return false;
    }
}
