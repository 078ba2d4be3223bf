/*
 * Sizes a dialog window from resource values chosen by screen orientation, where each value may be
 * an absolute dimension or a fraction of the screen.
 */
package jp.co.weltalin.android.toptab.common.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

public class ToptabDialogUtil {

	/**
	 * Sets both width and height; a resource of any type other than dimension or fraction gives 0
	 * for that side.
	 */
	public static void adjustWindow(Window window, Resources res) {
		// Setting Window Size
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		// Orientation is taken from pixel sizes, so a square screen counts as landscape.
		boolean portrait = displayMetrics.widthPixels < displayMetrics.heightPixels;
		TypedValue value = new TypedValue();
		res.getValue(portrait ? 2131361870 : 2131361869, value,
				true);
		int width;
		if (value.type == TypedValue.TYPE_DIMENSION) {
			width = (int) value.getDimension(displayMetrics);
		} else if (value.type == TypedValue.TYPE_FRACTION) {
			// A fraction is applied to the screen width, e.g. 80% on a 1080-pixel-wide screen
			// gives 864.
			width = (int) value.getFraction(displayMetrics.widthPixels, displayMetrics.widthPixels);
		} else {
			width = 0;
		}

		res.getValue(portrait ? 2131361867 : 2131361868, value,
				true);
		int height;
		if (value.type == TypedValue.TYPE_DIMENSION) {
			height = (int) value.getDimension(displayMetrics);
		} else if (value.type == TypedValue.TYPE_FRACTION) {
			// Same rule as width but against screen height, e.g. 50% of 1920 gives 960.
			height = (int) value.getFraction(displayMetrics.heightPixels, displayMetrics.heightPixels);
		} else {
			height = 0;
		}
		window.setLayout(width, height);
	}

	/**
	 * Same width rule as adjustWindow, but the height always fills the parent.
	 */
	public static void adjustWindowFillHeight(Window window, Resources res) {
		DisplayMetrics displayMetrics = res.getDisplayMetrics();
		boolean portrait = displayMetrics.widthPixels < displayMetrics.heightPixels;
		TypedValue value = new TypedValue();
		res.getValue(portrait ? 2131361870 : 2131361869, value,
				true);
		int width;
		if (value.type == TypedValue.TYPE_DIMENSION) {
			width = (int) value.getDimension(displayMetrics);
		} else if (value.type == TypedValue.TYPE_FRACTION) {
			width = (int) value.getFraction(displayMetrics.widthPixels, displayMetrics.widthPixels);
		} else {
			width = 0;
		}
		window.setLayout(width, LayoutParams.MATCH_PARENT);
	}
}
