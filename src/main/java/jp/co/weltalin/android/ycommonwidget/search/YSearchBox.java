/*
 * Search field that draws a clear icon at its right end, empties itself when touched there, and
 * hides the soft keyboard on the back key before the input method sees it.
 */
package jp.co.weltalin.android.ycommonwidget.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.co.weltalin.android.ycommonwidget.R;

public class YSearchBox extends EditText {

	private Context context;
	private float clearIconWidth;

	public YSearchBox(Context context) {
		this(context, null);
	}

	public YSearchBox(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public YSearchBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		Drawable clearIcon = getResources().getDrawable(
				R.drawable.ycommonwidget_search_clear_icon);
		// The icon width is kept to size the touch zone in onTouchEvent.
		clearIconWidth = clearIcon.getIntrinsicWidth();
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		setCompoundDrawables(null, null, clearIcon, null);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
			// Returning false lets the back key go on to normal handling after the keyboard is
			// hidden.
			return false;
		}
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		// Example: a 400-wide box with a 32-wide icon clears on any touch event with x above 358;
		// the event still reaches super.
		if (getWidth() - clearIconWidth - 10 < x) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
