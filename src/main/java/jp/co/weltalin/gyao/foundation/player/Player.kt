/*
 * Defines a media player contract: control calls such as prepare, start, seekTo and suspend drive
 * playback, while Observables publish time, status, errors, mute, preparation and duration
 * changes. Info bundles those values into one immutable snapshot, with Format and PlaybackSpeed as
 * nested values. PlayerException carries an optional Info alongside its message or cause.
 */
package jp.co.weltalin.gyao.foundation.player

import android.view.View
import jp.co.weltalin.gyao.foundation.player.model.Session
import jp.co.weltalin.gyao.foundation.value.Media
import io.reactivex.Observable

interface Player {

    val view: View

    val media: Media

    val currentTimeMillis: Observable<Int>

    val status: Observable<Status>

    val info: Info

    val errors: Observable<PlayerException>

    val muted: Observable<Boolean>

    val prepared: Observable<Boolean>

    val durationMillis: Observable<Int>

    /**
     * Prepare the player
     */
    fun prepare()

    /**
     * Start the player
     */
    fun start()

    /**
     * Seek to position
     */
    fun seekTo(position: Int)

    fun pause()

    fun resume()

    fun stop()

    fun reset()

    fun release()

    fun mute()

    fun unmute()

    /**
     * Gives up the decoder and keeps the position; start() picks up from there
     */
    fun suspend()

    enum class Status {
        BUFFERING,
        PAUSED,
        PLAYING,
        COMPLETED,
        ERROR
    }

    /**
     * Each default describes a player that has not prepared: BUFFERING, not muted, no session, and
     * -1 for both time and duration.
     */
    data class Info @JvmOverloads constructor(
        val isPrepared: Boolean = false,
        val status: Status = Status.BUFFERING,
        val currentTimeMillis: Int = -1,
        val durationMillis: Int = -1,
        val videoFormat: Format = Format.empty(),
        val playbackSpeed: PlaybackSpeed = PlaybackSpeed.DEFAULT,
        val isMuted: Boolean = false,
        val session: Session? = null
    ) {
        /**
         * Returns a copy differing only in time, so Info(durationMillis =
         * 5000).withCurrentTimeMillis(1200) keeps duration 5000 and status BUFFERING.
         */
        fun withCurrentTimeMillis(value: Int): Info =
            copy(currentTimeMillis = value)
    }

    data class Format(
        val mimeType: String = "",
        val width: Int = -1,
        val height: Int = -1,
        val bitrate: Int = -1,
        val frameRate: Float = -1f,
        val audioChannels: Int = -1,
        val audioSamplingRate: Int = -1
    ) {
        companion object VideoFormatCompanion {
            /**
             * A null sampleMimeType becomes an empty string; other fields copy through unchanged,
             * so ExoPlayer's -1 NO_VALUE markers match this class's own defaults.
             */
            @JvmStatic
            fun fromFormat(format: com.google.android.exoplayer2.Format): Format = Format(
                format.sampleMimeType ?: "",
                format.width,
                format.height,
                format.bitrate,
                format.frameRate,
                format.channelCount,
                format.sampleRate
            )

            @JvmStatic
            fun empty(): Format = Format()
        }
    }

    data class PlaybackSpeed(
        val speed: Float = 1f,
        val pitch: Float = 1f
    ) {
        companion object PlaybackSpeedCompanion {
            /**
             * Exposes DEFAULT as a static Java field holding speed 1 and pitch 1.
             */
            @JvmField
            val DEFAULT: PlaybackSpeed =
                PlaybackSpeed()
        }
    }

    open class PlayerException: Exception {

        private var info: Info? = null

        /**
         * Java callers get an overload without info, which then stays null.
         */
        @JvmOverloads
        constructor(message: String, info: Info? = null): super(message) {
            this.info = info
        }

        @JvmOverloads
        constructor(cause: Throwable?, info: Info? = null): super(cause) {
            this.info = info
        }

    }

}
