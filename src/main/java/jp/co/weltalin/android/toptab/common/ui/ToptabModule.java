package jp.co.weltalin.android.toptab.common.ui;

/**
 * Lifecycle contract for a top-tab module: bind and unbind store listening, forward resume and
 * pause, and report width changes.
 */
public interface ToptabModule {
	
	/**
	 * Viewに関係する StoreからのNotify要求をリッスンするようにする
	 */
	public void bindStoreChange();

	/**
	 * StoreからのNotify要求をリッスンしなくする
	 */
	public void unbindStoreChange();

	/**
	 * 配下のViewMoudleの{@link ViewMoudle#onResume(boolean)}を呼び出す。<br/>
	 * 
	 * @param refresh
	 */
	public void onResume(boolean refresh);

	/**
	 * 配下のViewMoudleの{@link ViewMoudle#onPause()}を呼び出す。<br/>
	 */
	public void onPause();

	/**
	 * ウィンドウの幅が変化したことを通知する
	 * 
	 * @param width
	 */
	public void onWindowWidthChanged(int width);

}
