package jp.co.weltalin.android.yjtop.video

import androidx.recyclerview.widget.RecyclerView

/**
 * The ad videos that play by themselves in a list: they pause with the screen (and while a sheet
 * covers it) and play again when it is back; [stop] ends them.
 */
class AutoPlayAdVideoPlayableManager(private val recyclerView: RecyclerView) : AdVideoManager {

    private fun players(): List<VideoPlayerView> = (0 until recyclerView.childCount).mapNotNull { find(recyclerView.getChildAt(it)) }

    private fun find(view: android.view.View): VideoPlayerView? = when (view) {
        is VideoPlayerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    override fun pause() = players().forEach { it.pause() }

    override fun resume() = players().forEach { it.play() }

    fun stop() = players().forEach { it.release() }
}

/** Posted when the screen of [sessionId] loses or gets back the window ([isPaused]), or shows a page's full-screen view. */
data class PlayerPauseEvent(val isPaused: Boolean, val isShowingCustomView: Boolean, val sessionId: String)
