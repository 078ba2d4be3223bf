/*
 * Adapts a VoiceRecorder into a pull-style DataSource. open starts the recorder, whose callbacks
 * copy each captured chunk into an AudioBuffer, and read drains that buffer into the caller's
 * ByteBuffer. An optional RecorderListener sees the same start, stop, data and error events, with
 * data passed on after the buffer has been written. A recorder error is kept and rethrown from the
 * next read, so a consumer that pulls data learns of the failure on its own thread.
 */
package jp.co.weltalin.android.yjvoice2.recognizer.upstream

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import jp.co.weltalin.android.yjvoice2.internal.recorder.AudioBuffer
import jp.co.weltalin.android.yjvoice2.internal.recorder.AudioFocusHandler
import jp.co.weltalin.android.yjvoice2.internal.recorder.RecorderListener
import jp.co.weltalin.android.yjvoice2.internal.recorder.VoiceRecorder
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import jp.co.weltalin.android.yjvoice2.internal.util.AudioUtils

open class AudioRecordDataSource(
        private val context: Context,
        private val voiceRecorder: VoiceRecorder,
        private val buffer: AudioBuffer = Support.buildBuffer(voiceRecorder.audioConfig),
        override val onOpened: () -> Unit = {},
        override val onClosed: () -> Unit = {}
) : DataSource {

    // Builds its own VoiceRecorder, with an AudioFocusHandler, on the given executor, and falls
    // back to the default-sized buffer when buffer is null.
    constructor(
        context: Context,
        audioConfig: AudioConfig,
        executorService: ExecutorService,
        buffer: AudioBuffer?
    ) : this(context, VoiceRecorder(audioConfig, executorService = executorService, audioFocusHandler = AudioFocusHandler(context)), buffer
            ?: Support.buildBuffer(audioConfig))

    var listener: RecorderListener? = null

    override fun close() {
        // Stops recording first so that no further onData writes reach the buffer while the
        // DataSource closes.
        voiceRecorder.stop()
        super.close()
    }

    override fun checkPermission() {
        if (!Support.hasRecordPermission(context)) {
            throw IllegalStateException()
        }
    }

    override val format: DataSource.Format = DataSource.Format(voiceRecorder.audioConfig.sampleRate, voiceRecorder.audioConfig.sampleBit)

    private var error: Throwable? = null

    override fun read(dist: ByteBuffer, offset: Int, readLength: Int): Int {
        // Once the recorder has reported an error, every read fails with that same throwable, even
        // if data is still buffered.
        if (error != null) throw error!!
        return buffer.reader().read(dist)
    }

    override fun open(): DataSource {
        voiceRecorder.start(
                object : RecorderListener {
                    override fun onStart() {
                        listener?.onStart()
                    }

                    override fun onStop() {
                        listener?.onStop()
                    }

                    override fun onData(buf: ByteBuffer, readSize: Int) {
                        // The limit makes the write copy only the bytes captured this time. rewind
                        // then resets the position to 0 and keeps the limit, so the outer listener
                        // receives the same readSize bytes.
                        buf.limit(readSize)
                        buffer.write(buf)
                        buf.rewind()
                        listener?.onData(buf, readSize)
                    }

                    override fun onError(t: Throwable) {
                        error = t
                        listener?.onError(t)
                    }
                }
        )
        return super.open()
    }

    override fun obtainBuffer(size: Int): ByteBuffer {
        return super.obtainBuffer(size)
    }


    companion object Support {

        private fun buildBuffer(audioConfig: AudioConfig): AudioBuffer {
            // Uses 20000 as the duration argument for AudioUtils.bytesForDuration, not the
            // config's pitchTime.
            return AudioBuffer.create(AudioUtils.bytesForDuration(audioConfig.sampleRate.value, audioConfig.sampleBit.value, 20000))
        }

        fun hasRecordPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        }
    }
}
