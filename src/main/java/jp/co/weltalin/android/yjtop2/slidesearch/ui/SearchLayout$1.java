package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.database.DataSetObserver;
import android.view.View;

import jp.co.weltalin.android.yjtop.R;

class SearchLayout$1 extends DataSetObserver {

    final SearchLayout mLayout;

    SearchLayout$1(SearchLayout layout)
    {
        mLayout = layout;
    }

    @Override
    public void onChanged()
    {
        boolean hideDelete;
        byte headerVisibility;
        // The delete button shows only for a non-empty history list; suggestions or an empty list
        // hide it. The header shows whenever there is at least one row of either kind.
        if (mLayout.mAdapter.mType != SearchLayout$SearchAdapter.TYPE_SUGGEST && mLayout.mAdapter.getCount() != 0)
            hideDelete = false;
        else
            hideDelete = true;
        mLayout.mBtnDelete.setVisibility(hideDelete != false ? View.GONE : View.VISIBLE);
        if(0 < mLayout.mAdapter.getCount()) {
            headerVisibility = View.VISIBLE;
        } else {
            headerVisibility = View.GONE;
        }
        mLayout.findViewById(R.id.sliding_searchpanel_history_header).setVisibility(headerVisibility);
    }
}
