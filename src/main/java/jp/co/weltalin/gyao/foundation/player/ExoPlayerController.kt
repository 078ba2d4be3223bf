package jp.co.weltalin.gyao.foundation.player

import android.content.Context
import android.os.Handler
import android.view.SurfaceView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player.EventListener
import com.google.android.exoplayer2.SimpleExoPlayer
import jp.co.weltalin.gyao.foundation.value.VideoMarketMovieInfo

/**
 * The ExoPlayer of one VideoMarket movie, on the handler's thread: made on the first prepare, showing on the
 * surface and reporting to the listener; suspend stops it (the position stays), release lets it go.
 */
class ExoPlayerController(
    private val context: Context,
    private val handler: Handler,
    private val surfaceView: SurfaceView,
    private val movieInfo: VideoMarketMovieInfo,
    private val eventListener: EventListener
) {

    var player: SimpleExoPlayer? = null
        private set

    private var playWhenReady = false

    fun prepare() {
        val player = player ?: SimpleExoPlayer.Builder(context).setLooper(handler.looper).build().also {
            it.setVideoSurfaceView(surfaceView)
            it.addListener(eventListener)
            player = it
        }
        player.playWhenReady = playWhenReady
        player.setMediaItem(MediaItem.Builder().setUri(movieInfo.url).setClipEndPositionMs(movieInfo.durationMillis.toLong()).build(), false)
        player.prepare()
    }

    fun setPlayWhenReady(playWhenReady: Boolean) {
        this.playWhenReady = playWhenReady
        player?.playWhenReady = playWhenReady
    }

    fun seekTo(positionMillis: Int) {
        player?.seekTo(positionMillis.toLong())
    }

    fun suspend() {
        player?.stop()
    }

    fun release() {
        player?.release()
        player = null
    }
}
