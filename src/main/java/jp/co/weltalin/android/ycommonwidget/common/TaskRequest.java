package jp.co.weltalin.android.ycommonwidget.common;

import java.io.InputStream;

/**
 * タスクリクエスト
 *
 */
public final class TaskRequest {
	/**
	 * Package-private so FetchTask can fill in the stream and status after the request is built.
	 * Until then they stay null and 0.
	 */
	int status;
	InputStream stream;
	
    /**
     * The key is the URL that FetchTask opens. It is also the identity used for duplicate checks,
     * cancel2 and isLoading.
     */
    private String key;
    private TaskListener listener;
    private Object tag;
    
	/**
	 * タスクリクエストクラス
	 * @param key キー
	 * @param listener リスナー
	 * @param tag タグ
	 */
	public TaskRequest(String key, TaskListener listener, Object tag){
		this.key = key;
		this.listener = listener;
		this.tag = tag;
	}

	/**
	 * キーの取得
	 * @return キー
	 */
	public final String getKey(){
		return key;
	}

	/**
	 * ストリームの取得
	 * @return ストリーム
	 */
	public final InputStream getStream() {
		return stream;
	}
	/**
	 * ステータスコードの取得
	 * @return ステータス
	 */
	public final int getStatus() {
		return status;
	}

	/**
	 * リスナーの取得
	 * @return リスナー
	 */
	public final TaskListener getListener(){
		return listener;
	}
	
	/**
	 * タグの取得
	 * コンストラクタで設定されたTaskListenerへ返送する引数などを取得
	 * @return タグ
	 */
	public final Object getTag(){
		return tag;
	}
}
