package jp.co.weltalin.android.ycommonwidget.common;

/**
 * @class TaskListener
 * タスク成功時・失敗時に処理を行うリスナー
 */
public interface TaskListener {
	
	/**
	 * 取得したリソースをパースするメソッド。
	 * このメソッドはサブスレッドで動作するので、本来メインスレッドでしか実行できない処理は行わないこと。
	 * @param task ストリーム／ステータスコード／タグの入ったリクエスト
	 * @return true: 成功／false: 失敗
	 * 
	 */
	boolean parseResponse(TaskRequest task);

	/**
	 * ロード成功時に呼ばれるメソッドです。
	 * @param task ストリーム／ステータスコード／タグの入ったリクエスト
	 */
	void onLoaded(TaskRequest task);

	/**
	 * タスクのエラー時に呼ばれるメソッドです。
	 */
	void onError();
}
