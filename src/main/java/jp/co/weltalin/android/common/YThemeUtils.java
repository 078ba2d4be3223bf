package jp.co.weltalin.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * テーマユーティリティ.
 *
 */
public class YThemeUtils {

	private final Context _context;

	public YThemeUtils(Context context) {
		_context = context;
	}

	/**
	 * RESセットを取得する.
	 *
	 * @param resId		リソースID
	 * @return			value
	 */
	public TypedArray getValue(int resId) {
		// Resolves the single attribute against the context's current theme, so every getter reads
		// index 0.
		return _context.getTheme().obtainStyledAttributes(new int[]{resId});
	}

	/**
	 * Color値を取得する.
	 *
	 * @param resId		リソースID
	 * @return struct
	 */
	public int getColor(int resId) {
		TypedArray ary = getValue(resId);
		// Returns 0 when the theme does not define the attribute.
		int color = ary.getColor(0, 0);
		ary.recycle();
		return color;
	}

	/**
	 * Drawableを取得する.
	 *
	 * @param resId		リソースID
	 * @return struct
	 */
	public Drawable getDrawable(int resId) {
		TypedArray ary = getValue(resId);
		Drawable drawable = ary.getDrawable(0);
		ary.recycle();
		return drawable;
	}

	/**
	 * Floatを取得する.
	 *
	 * @param resId		リソースID
	 * @return struct
	 */
	public float getFloat(int resId) {
		TypedArray ary = getValue(resId);
		// Reads the attribute as text and parses it, with 0F passed as the fallback.
		CharSequence text = ary.getText(0);
		ary.recycle();
		return text == null ? 0F : YNumberUtils.parseFloat(text.toString(), 0F);
	}

	/**
	 * Dimensionを取得する.
	 *
	 * @param resId		リソースID
	 * @return struct
	 */
	public float getDim(int resId) {
		TypedArray ary = getValue(resId);
		// getDimension gives pixels scaled for the display, or 0 when the attribute is unset.
		float dim = ary.getDimension(0, 0);
		ary.recycle();
		return dim;
	}

	/**
	 * ResIdを取得する.
	 *
	 * @param resId		リソースID
	 * @return struct
	 */
	public int getResId(int resId) {
		TypedArray ary = getValue(resId);
		int id = ary.getResourceId(0, 0);
		ary.recycle();
		return id;
	}
}
