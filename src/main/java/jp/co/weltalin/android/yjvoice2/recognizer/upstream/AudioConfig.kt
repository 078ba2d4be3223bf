/*
 * Holds the recording parameters for AudioRecord and derives two sizes from them: one from
 * pitchTime through AudioUtils, and a total buffer size that also asks the platform for its
 * minimum. Equality and hashing use only the six constructor values, since every other property is
 * derived from them.
 */
package jp.co.weltalin.android.yjvoice2.recognizer.upstream

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import jp.co.weltalin.android.yjvoice2.internal.recorder.AudioRecordException
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleBit
import jp.co.weltalin.android.yjvoice2.recognizer.vo.SampleRate
import kotlin.math.max
import jp.co.weltalin.android.yjvoice2.internal.util.AudioUtils

class AudioConfig(
    val sampleRate: SampleRate = SampleRate.SampleRate16000,
    val channelConfig: Int = AudioFormat.CHANNEL_IN_MONO,
    val sampleBit: SampleBit = SampleBit.SampleBit16,
    private val pitchTime: Int = 100,
    val audioSource: Int = MediaRecorder.AudioSource.VOICE_RECOGNITION,
    val audioFocusMode: AudioFocusMode = AudioFocusMode.withPlay
) {

    val minBufferSize: Int = AudioUtils.bytesForDuration(sampleRate.value, sampleBit.value, pitchTime)

    // AudioRecord encoding constant: ENCODING_PCM_16BIT (2) or ENCODING_PCM_8BIT (3)
    val bytesPerSample: Int = when (sampleBit) {
        SampleBit.SampleBit16 -> 2
        SampleBit.SampleBit8 -> 3
    }

    /**
     * Computed on first access instead of at construction, because the platform query can throw.
     * The result is twice the larger of the two minimums; for example, 3200 and 1280 give 6400.
     */
    private val bufferSizeInBytesLazy = lazy {
        max(
            minBufferSize,
            queryMinBufferSize(sampleRate.value, channelConfig, bytesPerSample)
        )  * 2
    }

    val bufferSizeInBytes: Int
        get() = bufferSizeInBytesLazy.value

    /**
     * Compares the same six values that hashCode mixes, so equal configs hash alike; the lazy
     * buffer size is never evaluated here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AudioConfig) return false
        if (sampleRate != other.sampleRate) return false
        if (channelConfig != other.channelConfig) return false
        if (sampleBit != other.sampleBit) return false
        if (pitchTime != other.pitchTime) return false
        if (audioSource != other.audioSource) return false
        if (audioFocusMode != other.audioFocusMode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = sampleRate.hashCode()
        result = 31 * result + channelConfig.hashCode()
        result = 31 * result + sampleBit.hashCode()
        result = 31 * result + pitchTime.hashCode()
        result = 31 * result + audioSource.hashCode()
        result = 31 * result + audioFocusMode.hashCode()
        return result
    }

    override fun toString(): String {
        return "AudioConfig(sampleRate=$sampleRate, channelConfig=$channelConfig, sampleBit=$sampleBit, pitchTime=$pitchTime, audioSource=$audioSource, audioFocusMode=$audioFocusMode)"
    }

    companion object BufferSizes {

        private fun queryMinBufferSize(sampleRateInHz: Int, channelConfig: Int, audioFormat: Int): Int {
            // getMinBufferSize reports failures, such as an unsupported rate or format, as
            // negative codes; those become an AudioRecordException instead of being returned as a
            // size.
            val r = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)
            if (r < 0) {
                throw AudioRecordException(r)
            }
            return r
        }
    }
}
