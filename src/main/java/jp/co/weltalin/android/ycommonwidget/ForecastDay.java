package jp.co.weltalin.android.ycommonwidget;

/**
 * 天気情報
 */
public final class ForecastDay {
	/** テロップ */
	public String telop;
	/** 天気画像 */
	public String icon;
	/** リンクURL */
	public String url;
	/** 最低気温 */
	public String minTemp;
	/** 最高気温 */
	public String maxTemp;
}
