package jp.co.weltalin.android.yjvoice;

/**
 * 音声認識に渡す音声データのサンプルレートを指定します。
 */
public enum YJVO_SAMPLERATE {
	/**
	 * YJVOWakeUp.recognizeData passes only 8000 and 44100 through; others become 16000.
	 */
	SAMPLERATE_8000,					//    8kHz
	SAMPLERATE_11025,					// 11.025kHz
	SAMPLERATE_16000,					//   16kHz
	SAMPLERATE_22050,					// 22.05kHz
	SAMPLERATE_32000,					//   32kHz
	SAMPLERATE_44100,					// 44.10kHz
	SAMPLERATE_48000,					//   48kHz
	SAMPLERATE_88200,					// 88.20kHz
	SAMPLERATE_96000,					//   96kHz
}
