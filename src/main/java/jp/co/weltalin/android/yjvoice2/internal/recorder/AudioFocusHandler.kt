/*
 * Wraps AudioManager focus calls for the recorder. request asks for transient focus on the music
 * stream, in exclusive mode only; abandon releases it whatever the mode.
 */
package jp.co.weltalin.android.yjvoice2.internal.recorder

import android.content.Context
import android.media.AudioManager
import jp.co.weltalin.android.yjvoice2.recognizer.upstream.AudioFocusMode

/** Takes audio focus while recording (exclusive mode only) and gives it back afterwards. */
class AudioFocusHandler(context: Context) {

    /**
     * Null if the service is unavailable; both calls then do nothing.
     */
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    private val listener = AudioManager.OnAudioFocusChangeListener { }

    @Suppress("DEPRECATION")
    fun request(mode: AudioFocusMode) {
        if (mode == AudioFocusMode.exclusive) {
            audioManager?.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }
    }

    @Suppress("DEPRECATION")
    fun abandon() {
        audioManager?.abandonAudioFocus(listener)
    }
}
