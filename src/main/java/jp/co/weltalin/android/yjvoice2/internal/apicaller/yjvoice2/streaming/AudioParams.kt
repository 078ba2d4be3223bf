package jp.co.weltalin.android.yjvoice2.internal.apicaller.yjvoice2.streaming

import java.nio.ByteBuffer

/** One chunk of recorded audio, from 0 to the buffer's limit. */
class AudioParams(private val audioBuffer: ByteBuffer) {
    fun audioBuffer(): ByteBuffer = audioBuffer
}
