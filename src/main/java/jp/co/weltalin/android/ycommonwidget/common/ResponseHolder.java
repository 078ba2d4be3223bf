/*
 * Per-request slot: parseResponse stores the body, onLoaded reads it.
 */
package jp.co.weltalin.android.ycommonwidget.common;

/**
 * 取得したレスポンスを保持するホルダー
 */
final class ResponseHolder {
	final GeoSearchClient owner;
	ResponseHolder(GeoSearchClient owner){
		this.owner = owner;
	}
	public byte[] body = null;
}
