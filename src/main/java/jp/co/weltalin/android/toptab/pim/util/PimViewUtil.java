/*
 * Static helpers for PIM layout: converts the display width to dp, maps a dp width to a WidthType
 * bucket, and reads dimension resources as pixel sizes for the views that size themselves from
 * them.
 */
package jp.co.weltalin.android.toptab.pim.util;

import android.content.Context;
import android.util.DisplayMetrics;

import jp.co.weltalin.android.yjtop.R;

public class PimViewUtil {

	/**
	 * PIMのサイズ別処理で使う幅の種類
	 */
	public enum WidthType {

		/**
		 * Declaration order matters: calcWidthType scans values() in order and takes the first
		 * fit, so constants must stay sorted from widest to narrowest.
		 */
		VERTIVAL_1280(1280),
		VERTIVAL_1024(1024),
		VERTICAL_960(960),
		VERTICAL_900(900),

		HORIZONTAL_800(800),
		HORIZONTAL_600(600);

		int width;

		WidthType(int width) {
			this.width = width;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * True only for HORIZONTAL_800 and HORIZONTAL_600, the two widths at or under 800.
		 */
		public boolean isHorizontal() {
			return width <= HORIZONTAL_800.width;
		}
	}

	/**
	 * アクティビティ単位の幅を取得
	 * @return dpで取得
	 */
	public static int calcWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels divided by density give dp, truncated: 1600 px at density 2.0 gives 800 dp.
		return (int)(metrics.widthPixels / metrics.density);
	}

	/**
	 * 画面幅からWidthTypeを取得
	 */
	public static WidthType calcWidthType(Context context) {
		int width = PimViewUtil.calcWidth(context);
		return calcWidthType(width);
	}

	/**
	 * 画面幅からWidthTypeを取得
	 * @param width dp
	 */
	public static WidthType calcWidthType(int width) {
		// The first type whose width is at most the given width wins: 850 gives HORIZONTAL_800,
		// 1100 gives VERTIVAL_1024, and anything under 600 falls back to this HORIZONTAL_600
		// default.
		WidthType currentWidthType = WidthType.HORIZONTAL_600;
		WidthType[] widthTypes = WidthType.values();
		for (WidthType widthType : widthTypes) {
			if (width >= widthType.getWidth()) {
				currentWidthType = widthType;
				break;
			}
		}
		return currentWidthType;
	}

	private static int getPixelSize(Context context, int id) {
		// getDimensionPixelSize converts the dimension to whole pixels for the current density.
		return context.getResources().getDimensionPixelSize(id);
	}

	/**
	 * コンテンツ間の余白（上下）サイズを取得
	 */
	public static int getPaddingSize(Context context) {
		return getPixelSize(context, R.dimen.toptab_toptab_padding);
	}

	public static int getMailWidth(Context context) {
		return getPixelSize(context, R.dimen.toptab_top_content_mail_width);
	}

	public static int getFortuneWidth(Context context) {
		return getPixelSize(context, R.dimen.toptab_top_content_fortune_width);
	}

	public static int getWeatherWidth(Context context) {
		return getPixelSize(context, R.dimen.toptab_top_content_weather_width);
	}

	public static int getWeatherPrecipMarginTop(Context context) {
		return getPixelSize(context, R.dimen.toptab_user_top_content_weather_precip);
	}

	public static int getWeatherTempWidth(Context context) {
		return getPixelSize(context, R.dimen.toptab_home_top_weather_temp_width);
	}

	public static int getWeatherTempHeight(Context context) {
		return getPixelSize(context, R.dimen.toptab_home_top_weather_temp_height);
	}

	public static int getPointScoreMarginLeft(Context context) {
		return getPixelSize(context, R.dimen.toptab_top_content_points_score_left);
	}

	public static int getPointMarginTop(Context context) {
		return getPixelSize(context, R.dimen.toptab_user_top_content_point_margin);
	}

	public static int getNoticeContentHeight(Context context) {
		return getPixelSize(context, R.dimen.toptab_top_content_notice_height);
	}
}
