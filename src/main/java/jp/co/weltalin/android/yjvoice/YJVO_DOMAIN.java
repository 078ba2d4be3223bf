package jp.co.weltalin.android.yjvoice;

/**
 * 音声認識の辞書を切り替えます。
 */
public enum YJVO_DOMAIN {
	/**
	 * Each dictionary has a plain entry and an _8K entry for 8 kHz audio.
	 */
	SEARCH,								// 検索
	SEARCH_8K,							// 検索(8kHz)
	TALK,								// 会話
	TALK_8K,							// 会話(8kHz)
	DICTATION,							// ディクテーション
	DICTATION_8K,						// ディクテーション(8kHz)
	CARNAVI,							// カーナビ
	CARNAVI_8K,							// カーナビ(8kHz)
}
