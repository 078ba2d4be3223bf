package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory;

class SearchLayout$4
  implements Runnable
{

    final String word;

    final SearchLayout  searchLayout;

    SearchLayout$4(SearchLayout searchLayout, String s)
    {
        this.searchLayout = searchLayout;
        this.word = s;
    }

    @Override
    public void run()
    {
        // The preference is checked again when the task runs; with history disabled, nothing is
        // stored.
        if (SearchLayout.sPref.getSearchHistoryEnabled()) {
            YJADataSearchHistory.addWord(this.searchLayout.mContext, this.word);
        }
    }
}
