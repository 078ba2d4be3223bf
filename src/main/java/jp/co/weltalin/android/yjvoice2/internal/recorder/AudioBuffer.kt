package jp.co.weltalin.android.yjvoice2.internal.recorder

import java.nio.ByteBuffer

/**
 * A bounded FIFO of recorded bytes between the recorder's thread (write) and the reader's. When
 * full, the oldest bytes are dropped.
 */
class AudioBuffer private constructor(private val capacity: Int) {

    private val bytes = ArrayDeque<Byte>()

    @Synchronized
    fun write(src: ByteBuffer) {
        while (src.hasRemaining()) {
            if (bytes.size == capacity) bytes.removeFirst()
            bytes.addLast(src.get())
        }
    }

    fun reader(): Reader = Reader()

    inner class Reader {
        /** Moves what is buffered (up to dist's room) into dist; answers the count. */
        fun read(dist: ByteBuffer): Int = synchronized(this@AudioBuffer) {
            var n = 0
            while (dist.hasRemaining() && bytes.isNotEmpty()) {
                dist.put(bytes.removeFirst())
                n++
            }
            n
        }
    }

    companion object {
        fun create(capacity: Int): AudioBuffer = AudioBuffer(capacity)
    }
}
