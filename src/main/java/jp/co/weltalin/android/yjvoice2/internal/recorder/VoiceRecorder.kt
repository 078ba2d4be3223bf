/*
 * start opens and runs an AudioRecord on the executor. stop is only a flag that the loop checks
 * between reads, so onStop comes after the current read returns. A generation counter ties each
 * loop to the start that launched it.
 */
package jp.co.weltalin.android.yjvoice2.internal.recorder

import android.annotation.SuppressLint
import android.media.AudioRecord
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.AudioConfig

/**
 * Records from the microphone on the executor and hands each chunk to the listener until [stop].
 */
class VoiceRecorder(
    val audioConfig: AudioConfig,
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor(),
    private val audioFocusHandler: AudioFocusHandler? = null
) {

    /**
     * Keeps a second start from running while one is active; it is cleared by stop or by the
     * loop's own error.
     */
    @Volatile
    private var recording = false

    /**
     * Each start increments this, and a loop runs only while it matches its own value. So after
     * stop followed by start, the old loop ends even though recording is true again.
     */
    @Volatile
    private var generation = 0

    @SuppressLint("MissingPermission")
    fun start(listener: RecorderListener) {
        if (recording) return
        recording = true
        val gen = ++generation
        executorService.execute {
            var record: AudioRecord? = null
            try {
                record = AudioRecord(
                    audioConfig.audioSource, audioConfig.sampleRate.value, audioConfig.channelConfig,
                    audioConfig.bytesPerSample, audioConfig.bufferSizeInBytes
                )
                // A recorder that failed to initialise is reported through onError before focus is
                // taken.
                if (record.state != AudioRecord.STATE_INITIALIZED) throw AudioRecordException(AudioRecord.ERROR)
                audioFocusHandler?.request(audioConfig.audioFocusMode)
                record.startRecording()
                listener.onStart()
                // One direct buffer is reused, so each chunk is valid from 0 to n only until the
                // next read.
                val buf = ByteBuffer.allocateDirect(audioConfig.minBufferSize)
                while (recording && generation == gen) {
                    buf.clear()
                    val n = record.read(buf, buf.capacity())
                    // A negative read code ends the loop as an error; zero-byte reads are skipped.
                    if (n < 0) throw AudioRecordException(n)
                    if (n > 0) listener.onData(buf, n)
                }
                listener.onStop()
            } catch (t: Throwable) {
                // An error in an outdated loop leaves the newer start's flag alone.
                if (generation == gen) recording = false
                listener.onError(t)
            } finally {
                // Release and focus abandon run on every exit, after onStop or onError.
                record?.release()
                audioFocusHandler?.abandon()
            }
        }
    }

    fun stop() {
        recording = false
    }
}
