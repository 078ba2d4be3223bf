package jp.co.weltalin.android.yjtop.video

import android.content.Context
import jp.co.weltalin.android.ads.data.YdnAdData

/**
 * The video players of one list (an article's list, a feed tab): each player the list sets up is kept
 * so the list can stop them all ([reset], [release]) and be told when its videos changed ([refresh]).
 * [streamCategoryTag] and [screenId] name the list in the players' logs.
 */
abstract class VideoManager(
    protected val context: Context,
    val streamCategoryTag: String,
    val screenId: String,
) {
    private val players = linkedSetOf<VideoPlayerView>()
    private val adKeys = linkedSetOf<String>()

    /** The list's one player: its rows set their video views up with it. */
    fun getPlayer(): VideoManager = this

    /** An ad video row of the list, by its key (the list's tag and the row's position). */
    fun register(key: String) {
        adKeys += key
    }

    open fun setupVideoView(videoView: VideoPlayerView) {
        players += videoView
    }

    /** The mute menu text of an ad video, for its row. */
    abstract fun showMuteText(data: YdnAdData, muteText: String)

    /** The list's videos changed: its rows are drawn again. */
    abstract fun onVideoChanged()

    fun refresh() = onVideoChanged()

    /** Stops every player; the rows set them up again when they are bound. */
    fun reset() {
        players.forEach { it.pause() }
        players.clear()
        adKeys.clear()
    }

    fun release() {
        players.forEach { it.release() }
        players.clear()
    }
}

/** An ad video that the screen pauses and resumes with itself. */
interface AdVideoManager {
    fun pause()

    fun resume()
}

object VideoLogFormatter {
    /** A video's contents id as logs carry it: without the service prefix before the first ':' (e.g. "yvp:123" gives "123"). */
    @JvmStatic
    fun formatForLog(contentsId: String): String = contentsId.substringAfter(':')
}
