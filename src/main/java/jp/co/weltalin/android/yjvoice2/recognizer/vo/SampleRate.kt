/*
 * Enumerates the two supported sampling rates, each carrying its frequency in hertz as an Int.
 */
package jp.co.weltalin.android.yjvoice2.recognizer.vo

/**
 * サンプリングレート
 */
enum class SampleRate(val value: Int) {
    /**
     * 8kHz
     */
    SampleRate8000(8000),

    /**
     * 16kHz
     */
    SampleRate16000(16000);

    companion object

}
