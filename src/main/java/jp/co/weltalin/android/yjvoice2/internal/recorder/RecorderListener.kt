/*
 * Callbacks a recorder sends: start, each data chunk, stop, error.
 */
package jp.co.weltalin.android.yjvoice2.internal.recorder

import java.nio.ByteBuffer

interface RecorderListener {
    fun onStart()
    fun onStop()
    fun onData(buf: ByteBuffer, readSize: Int)
    fun onError(t: Throwable)
}
