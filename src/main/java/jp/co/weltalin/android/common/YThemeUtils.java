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
		return ary.getColor(0, 0);
	}

	/**
	 * Drawableを取得する.
	 *
	 * @param resId		リソースID
	 * @return struct
	 */
	public Drawable getDrawable(int resId) {
		TypedArray ary = getValue(resId);
		return ary.getDrawable(0);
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
		return YNumberUtils.parseFloat(ary.getText(0).toString(), 0F);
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
		return ary.getDimension(0, 0);
	}

	/**
	 * ResIdを取得する.
	 *
	 * @param resId		リソースID
	 * @return struct
	 */
	public int getResId(int resId) {
		TypedArray ary = getValue(resId);
		return ary.getResourceId(0, 0);
	}
}
