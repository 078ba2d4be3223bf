package jp.co.weltalin.android.yjvoice2.recognizer.upstream

import java.nio.ByteBuffer
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleBit
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleRate

/** Where the recognizer reads its audio from. */
interface DataSource {

    class Format(val sampleRate: SampleRate, val sampleBit: SampleBit)

    val format: Format
    val onOpened: () -> Unit
    val onClosed: () -> Unit

    /** Throws when the source may not be read (e.g. the microphone permission is missing). */
    fun checkPermission() {}

    fun open(): DataSource {
        onOpened()
        return this
    }

    fun close() {
        onClosed()
    }

    fun obtainBuffer(size: Int): ByteBuffer = ByteBuffer.allocate(size)

    /** Reads what is available into dist; answers the number of bytes, -1 at the end. */
    fun read(dist: ByteBuffer, offset: Int, readLength: Int): Int
}
