package jp.co.weltalin.android.yjvoice;

/**
 * 音声認識の状態を示します。
 */
public enum YJVO_STATE {
	/**
	 * YJVOWakeUp reports its states through YJVO_WAKEUP_STATE, not through this enum.
	 */
	PHRASE_START,						// 発話検出
	PHRASE_FINISH,						// 発話終了検出
	RECOGNIZE_FINISH,					// 音声認識成功
	RECOGNIZE_CANCEL,					// 認識キャンセル
	RECOGNIZE_ERROR,					// 認識エラー
	VOICE_TOO_LONG,						// 音声データが長すぎる
}
