package jp.co.weltalin.android.yjvoice2.internal.util

object AudioUtils {
    /** Bytes of PCM for the duration: 16 kHz, 16 bit, 100 ms gives 3200. */
    fun bytesForDuration(sampleRate: Int, sampleBit: Int, millis: Int): Int =
        (sampleRate.toLong() * (sampleBit / 8) * millis / 1000).toInt()
}
