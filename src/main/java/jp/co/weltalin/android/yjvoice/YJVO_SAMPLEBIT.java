/*
 * Bit depths for supplied audio; recognizeData sends code 2 for either.
 */
package jp.co.weltalin.android.yjvoice;

/**
 * 音声認識に渡す音声データのサンプルビットを指定します。
 */
public enum YJVO_SAMPLEBIT {
	REC_8BIT,
	REC_16BIT,
}
