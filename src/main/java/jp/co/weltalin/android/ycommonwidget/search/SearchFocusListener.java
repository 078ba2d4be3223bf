/*
 * Shows the soft keyboard when the search view gains focus and hides it through the activity when
 * focus is lost.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SearchFocusListener implements View.OnFocusChangeListener {

	final AbsSearchActivity activity;

	protected SearchFocusListener(AbsSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFocusChange(final View v, final boolean hasFocus) {
		if (hasFocus) {
			((InputMethodManager) activity.getSystemService(AbsSearchActivity.INPUT_METHOD_SERVICE))
					.showSoftInput(v, 0);
		} else {
			activity.hideKeyboard(v);
		}
	}

}
