package jp.co.weltalin.android.ycommonwidget.common;

/**
 * 呼び出し元へのコールバックを通知するクライアント
 *
 */
public interface GeoCallback {
    /**
     * レスポンス時に行う処理
     *
     * @param status ステータス
     * @param body ボディ
     */
    public void onResponse(int status, byte[] body);

    /**
     * 失敗時に行う処理
     */
    public void onFailure();
}
