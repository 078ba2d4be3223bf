/*
 * Presents an ExoPlayerController as a Player. It shows the video on a SurfaceView inside a frame
 * that follows the video's aspect ratio, forwards commands to the controller, and turns player
 * callbacks into Rx streams for status, prepared state, duration, mute state and errors. The
 * BehaviorSubjects hold the latest state, and info reads it synchronously. pendingSeekMillis
 * carries the position across suspend and prepare, with -1 meaning no seek is pending.
 * Construction restores position, speed and play-when-ready from an earlier Info, then prepares at
 * once when autoPlay is set.
 */
package jp.co.weltalin.gyao.foundation.player

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player.EventListener
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.video.VideoListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import jp.co.weltalin.gyao.foundation.player.model.Session
import jp.co.weltalin.gyao.foundation.value.Media
import java.util.concurrent.TimeUnit

class VideoMarketPlayer(context: Context, override val media: Media, originalInfo: Player.Info, autoPlay: Boolean) : Player {

    override val view: View = AspectRatioFrameLayout(context)

    private val exoPlayerController: ExoPlayerController
    private val exoPlayer: SimpleExoPlayer?
        get() = exoPlayerController.player

    /**
     * Holds -1 when no seek is pending. currentPosition prefers a pending value, so a restored
     * position of 30000 is reported as 30000 even while the player still sits at 0.
     */
    private var pendingSeekMillis: Int
    private val currentPosition: Int
        get() = pendingSeekMillis.takeIf { it != -1 } ?: exoPlayer?.currentPosition?.toInt() ?: 0

    private var playbackSpeed: Player.PlaybackSpeed

    private var quality: Player.Format = Player.Format.empty()

    private val preparedSubject = BehaviorSubject.createDefault(false)
    private val statusSubject: BehaviorSubject<Player.Status> = BehaviorSubject.createDefault(Player.Status.BUFFERING)
    private val durationSubject = BehaviorSubject.createDefault(0)
    private val errorSubject = PublishSubject.create<Player.PlayerException>()
    private val disposables = CompositeDisposable()

    private val surfaceView = SurfaceView(context).apply {
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        (view as AspectRatioFrameLayout).addView(this, params)
    }

    override fun resume() {
        // Acts only while a position is pending, as suspend and reset leave one. Once prepare has
        // applied the seek, this call does nothing.
        if (pendingSeekMillis == -1) return
        suspended = false
        exoPlayerController.setPlayWhenReady(true)
        prepare()
    }

    private var suspended = false
    private val mutedSubject = BehaviorSubject.createDefault(false)

    private val videoListener = object : VideoListener {
        override fun onVideoSizeChanged(width: Int, height: Int,
                                        unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            // Display ratio is width times pixel ratio over height, so 1920x1080 with pixel ratio
            // 1.0 gives about 1.78. A zero height falls back to 1.0 rather than dividing by zero.
            val last = if (height == 0) 1.0f else width * pixelWidthHeightRatio / height

            // keep the view's aspect ratio in line with the video's display size
            (view as AspectRatioFrameLayout).apply {
                setAspectRatio(last)
            }
        }
    }

    class Exception(throwable: Throwable, info: Player.Info) : Player.PlayerException(throwable, info)

    override fun unmute() {
        /**
         * With no player, nothing changes and muted emits nothing.
         */
        exoPlayer?.let {
            it.volume = 1f
            mutedSubject.onNext(false)
        }
    }

    override fun mute() {
        exoPlayer?.let {
            it.volume = 0f
            mutedSubject.onNext(true)
        }
    }

    override fun prepare() {
        // The controller is prepared first so that exoPlayer exists before the listener, the
        // pending seek and the speed are applied to it.
        exoPlayerController.prepare()
        exoPlayer?.let { player ->
            player.addVideoListener(videoListener)
            pendingSeekMillis.let {
                if (it != -1) {
                    player.seekTo(it.toLong())
                    // Clearing the pending value makes currentPosition read the player again and
                    // keeps a later prepare from seeking back.
                    pendingSeekMillis = -1
                }
            }
            // Reapplies the stored speed to the freshly prepared player.
            setPlaybackSpeed(playbackSpeed)
        }
    }

    override val info: Player.Info
        get() {
            // The non-null assertions hold because every BehaviorSubject here has a default value.
            return Player.Info(
                    isPrepared = preparedSubject.value!!,
                    status = statusSubject.value!!,
                    currentTimeMillis = currentPosition, durationMillis = durationSubject.value!!,
                    videoFormat = quality, playbackSpeed = playbackSpeed, isMuted = mutedSubject.value!!,
                    session = session)
        }

    override fun suspend() {
        // The position is captured before the controller suspends, so the next prepare can seek
        // back to it.
        pendingSeekMillis = currentPosition
        suspended = true
        exoPlayerController.suspend()
        // Lowering prepared makes the next ready state start a new session.
        preparedSubject.onNext(false)
    }

    override val errors: Observable<Player.PlayerException>
        get() = errorSubject.hide()

    override val status: Observable<Player.Status>
        get() = statusSubject.distinctUntilChanged().hide()

    override val prepared: Observable<Boolean>
        get() = preparedSubject.distinctUntilChanged().hide()

    override val durationMillis: Observable<Int>
        get() = durationSubject.distinctUntilChanged().hide()

    override val muted: Observable<Boolean>
        get() = mutedSubject.distinctUntilChanged().hide()

    /**
     * The position, read from the player on the main thread every 500 ms
     */
    override val currentTimeMillis: Observable<Int>
        get() = Observable.interval(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).map { currentPosition }

    override fun pause() {
        exoPlayerController.setPlayWhenReady(false)
    }

    private val eventListener = object : EventListener {
        override fun onPlayerError(exPlaybackException: ExoPlaybackException) {
            // The error carries a snapshot of info taken when the error arrives.
            errorSubject.onNext(Exception(exPlaybackException, info))
            statusSubject.onNext(Player.Status.ERROR)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Values 2, 3 and 4 are ExoPlayer's buffering, ready and ended states. Any other
            // state, such as idle, leaves status unchanged.
            when (playbackState) {
                // buffering
                2 -> {
                    statusSubject.onNext(Player.Status.BUFFERING)
                }
                // ready
                3 -> {
                    statusSubject.onNext(if (playWhenReady) Player.Status.PLAYING else Player.Status.PAUSED)
                    durationSubject.onNext(exoPlayer!!.duration.toInt())
                    // A session is created only on the first ready state after prepared was false.
                    // Later ready events in the same preparation keep that session.
                    if (!preparedSubject.value!!) {
                        session = Session.createNewSession()
                        preparedSubject.onNext(true)
                    }
                    quality = Player.Format.fromFormat(exoPlayer!!.videoFormat)
                }
                // ended
                4 -> {
                    statusSubject.onNext(Player.Status.COMPLETED)
                }
            }
        }
    }

    init{
        pendingSeekMillis = originalInfo.currentTimeMillis
        playbackSpeed = originalInfo.playbackSpeed
        // Throws if the media has no videoMarketMovieInfo.
        exoPlayerController = ExoPlayerController(context, Handler(), surfaceView, media.videoMarketMovieInfo!!, eventListener)
        exoPlayerController.setPlayWhenReady(originalInfo.status === Player.Status.PLAYING)

        // Keeps the screen on only while playing. This subscription lives until release.
        disposables += status.subscribe { surfaceView.setKeepScreenOn(it === Player.Status.PLAYING) }

        if (autoPlay)
            prepare()
    }

    private var session: Session? = null

    override fun seekTo(positionMillis: Int) {
        // While suspended, the target is only stored so that prepare can apply it later.
        if (suspended) {
            pendingSeekMillis = positionMillis
            return
        }
        exoPlayerController.seekTo(positionMillis)
    }

    override fun stop() {
        pause()
        // If suspended, the 0 is stored as the pending seek rather than sent to the player.
        seekTo(0)
    }

    override fun reset() {
        suspend()
        // Overrides the position saved by suspend, so the next prepare starts from the beginning.
        pendingSeekMillis = 0
    }

    override fun start() {
        // A suspended player must go through resume so the controller is prepared again.
        if (suspended) resume()
        else exoPlayerController.setPlayWhenReady(true)
    }

    override fun release() {
        // Disposing first ends the keep-screen-on subscription before the player is released.
        disposables.dispose()
        exoPlayer?.removeVideoListener(videoListener)
        exoPlayerController.release()
        preparedSubject.onNext(false)
    }

    fun setPlaybackSpeed(playbackSpeed: Player.PlaybackSpeed) {
        exoPlayer?.let { player ->
            val speed = PlaybackParameters(playbackSpeed.speed, playbackSpeed.pitch)
            // An unchanged speed returns early without touching the player. With no player at all,
            // the speed is only stored for the next prepare.
            if (speed == player.playbackParameters) return
            player.setPlaybackParameters(speed)
        }
        this.playbackSpeed = playbackSpeed
    }
}
