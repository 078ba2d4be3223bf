/*
 * Runnable that shows the soft keyboard for the address search field, then has the activity
 * recompute keypad visibility with a null configuration, the same call made on focus gain.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Service;
import android.content.res.Configuration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 住所検索EditTextにキーボードを表示させる。
 */
final class ShowKeyboardRunnable implements Runnable {
	final YCommonWidgetSettingsGeoActivity activity;
	final EditText text;
	
	ShowKeyboardRunnable(YCommonWidgetSettingsGeoActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public final void run() {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.showSoftInput(text, 0);
		activity.updateKeypadVisibility((Configuration) null);
	}
}
