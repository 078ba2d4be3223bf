package jp.co.weltalin.android.ycommonwidget.search;

import android.view.View;

/**
 * The search button runs the search for the text in the box.
 */
final class SearchButtonClickListener implements View.OnClickListener {

    private final AbsSearchActivity activity;

    SearchButtonClickListener(AbsSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitQuery();
    }
}
