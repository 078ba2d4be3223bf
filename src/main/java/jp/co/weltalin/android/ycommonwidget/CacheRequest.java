package jp.co.weltalin.android.ycommonwidget;

/**
 * Tag carried through a network load. body stays null until parseResponse reads the response.
 */
public final class CacheRequest {
	/**
	 * コンストラクタ
	 * @param cacheGroup
	 * @param flags
	 */
	public CacheRequest(String cacheGroup, int flags) {
		this.cacheGroup = cacheGroup;
		this.flags = flags;
	}
	
	/**
	 * 取得バイナリ
	 */
	public byte[] body;
	/**
	 * 任意定義のキャッシュグループ
	 */
	public String cacheGroup;
	/**
	 * 色々なフラグ情報
	 */
	public int flags;

}
