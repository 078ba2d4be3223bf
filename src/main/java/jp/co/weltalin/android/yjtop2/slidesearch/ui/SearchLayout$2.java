package jp.co.weltalin.android.yjtop2.slidesearch.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchLayout$2
  implements android.view.View.OnTouchListener
{

    final SearchLayout mLayout;

    SearchLayout$2(SearchLayout layout)
    {
        mLayout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        ((InputMethodManager)mLayout.mContext.getSystemService("input_method")).hideSoftInputFromWindow(mLayout.mEdtSearch.getWindowToken(), 0);
        // Touching the list hides the keyboard. Returning false leaves the touch to the list for
        // scrolling and clicks.
        return false;
    }
}
