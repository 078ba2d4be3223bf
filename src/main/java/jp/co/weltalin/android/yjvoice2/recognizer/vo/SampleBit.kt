package jp.co.weltalin.android.yjvoice2.recognizer.vo

/** Bits per sample. */
enum class SampleBit(val value: Int) {
    SampleBit16(16),
    SampleBit8(8);
}
