package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.view.View;

class SearchLayout$3$1
  implements Runnable
{

    final SearchLayout$3 mOuter;

    final boolean mIsEmpty;

    SearchLayout$3$1(SearchLayout$3 outer, boolean isEmpty)
    {
        mOuter = outer;
        mIsEmpty = isEmpty;
    }

    @Override
    public void run()
    {
        // When the text switches between empty and non-empty, the old cursor is dropped so history
        // rows never linger under suggestions, or the reverse.
        if(mIsEmpty != mOuter.mLayout.mIsEmptyPrevious) {
            mOuter.mLayout.mAdapter.changeCursor(null);
        }
        mOuter.mLayout.mIsEmptyPrevious = mIsEmpty;

        if (mIsEmpty) {
            mOuter.mLayout.mBtnErase.setVisibility(View.INVISIBLE);
        } else {
            mOuter.mLayout.mBtnErase.setVisibility(View.VISIBLE);
        }

        // Runs on mHandler's thread, so adapter and button changes happen there rather than on the
        // background looper.
        mOuter.mLayout.mLstSuggest.setAdapter(mOuter.mLayout.mAdapter);
        mOuter.mLayout.mAdapter.setFilter(mOuter.mSequence);
    }
}
