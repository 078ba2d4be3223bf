package jp.co.weltalin.android.yjtop2.slidesearch.ui;

/**
 * Only checks on the background looper whether the text is empty, then posts all view work to
 * mHandler.
 */
class SearchLayout$3
  implements Runnable
{

    final CharSequence mSequence;

    final SearchLayout mLayout;

    SearchLayout$3(SearchLayout layout, CharSequence sequence)
    {
        mLayout = layout;
        mSequence = sequence;
    }

    @Override
    public void run()
    {
        final boolean isEmpty = mSequence.length() == 0;
        mLayout.mHandler.post(new SearchLayout$3$1(this, isEmpty));
    }
}
