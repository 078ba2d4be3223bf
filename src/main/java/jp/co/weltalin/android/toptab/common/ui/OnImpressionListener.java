package jp.co.weltalin.android.toptab.common.ui;

/**
 * ImpressionUIの状態通知をうけるリスナ。
 * 
 */
public interface OnImpressionListener {

	/**
	 * Impressionが表示されたことを通知する。
	 */
	public void onImpression();

	/**
	 * 現在Impressionの表示されている部分のスクロールYがいくつになっているかを通知する。
	 * 
	 * @return スクロールY
	 */
	public int getTop();
}
