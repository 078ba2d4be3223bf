package jp.co.weltalin.android.ycommonwidget;

/**
 * Holds one day's fortune values, all kept as raw strings from the response.
 */
public final class FortuneEntry {

	//Members
	public String date;
	public String totalPoint;
	public String url;

}
