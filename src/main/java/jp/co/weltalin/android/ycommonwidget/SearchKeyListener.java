/*
 * Starts a fresh address search when Enter or the D-pad center key is released in the search
 * field. It clears the adapter, resets paging and requests the first page.
 */
package jp.co.weltalin.android.ycommonwidget;

import android.app.Service;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 住所検索EditTextのリスナー
 */
final class SearchKeyListener implements View.OnKeyListener {
	final YCommonWidgetSettingsGeoActivity activity;
	final EditText text;
	
	SearchKeyListener(YCommonWidgetSettingsGeoActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}
	
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// ENTERキーもしくはTRACK BALLのクリック時、リストを更新
		if (event.getAction() == 1 && (keyCode == 66 || keyCode == 23)) {
			SpannableStringBuilder ssb = (SpannableStringBuilder)text.getText();		
			try {
				// Only non-empty text starts a search; encoding does not change whether the text
				// is empty.
				if (!"".equals(URLEncoder.encode(ssb.toString(), "utf-8"))) {
					activity.adapter.clear();
					activity.resetPage();
					activity.requestPage();
					// Only Enter hides the keyboard and consumes the event. The D-pad center key
					// path returns false, so the view still handles it.
					if (keyCode == 66) {
						// キーボードを隠す
				        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Service.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						return true;
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
