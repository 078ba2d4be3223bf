package jp.co.weltalin.android.yjvoice;

/**
 * 音声認識に渡す音声データのエンディアンを指定します。
 */
public enum YJVO_ENDIAN {
	/**
	 * YJVOWakeUp.recognizeData sends every value as little endian, code 1.
	 */
	ENDIAN_NONE,						// NONE
	ENDIAN_LITTLE,						// LITTLE
	ENDIAN_BIG,							// BIG
}
