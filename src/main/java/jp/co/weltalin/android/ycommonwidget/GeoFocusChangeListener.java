/*
 * Keeps the soft keyboard in step with focus on the address search field. Gaining focus shows the
 * keyboard and updates the activity's keypad state; losing focus hides the keyboard.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Service;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 住所検索EditTextのリスナー
 */
final class GeoFocusChangeListener implements View.OnFocusChangeListener {
	final YCommonWidgetSettingsGeoActivity activity;
	
	GeoFocusChangeListener(YCommonWidgetSettingsGeoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Service.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            activity.updateKeypadVisibility((Configuration) null);
            imm.showSoftInput(view, 0);
        } else {
            // When the hide call returns false, no keyboard-hidden callback is relied on, and
            // keypad visibility is recomputed at once from the current configuration.
            if (!imm.hideSoftInputFromWindow(view.getWindowToken(), 0, new KeyboardHiddenReceiver(this))) {
            	activity.updateKeypadVisibility(activity.getResources().getConfiguration());
            }
        }
	}
}
