package jp.co.weltalin.android.yjvoice;

/**
 * 音声認識に渡す音声データ形式を指定します。
 */
public enum YJVO_CODEC {
	/**
	 * YJVOWakeUp.recognizeData sends every codec to the wrapper as 0.
	 */
	LPCM,								// 圧縮しないLPCMデータ
	FLAC,								// FLAC
	SPEEX,								// SPEEX
}
