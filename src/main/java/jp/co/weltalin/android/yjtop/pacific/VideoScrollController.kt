package jp.co.weltalin.android.yjtop.pacific

import android.content.pm.ActivityInfo
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.pacific.view.DetailVideoContentView

/**
 * The video above an article's list ([videoView] on its [background]): the list's content starts under it
 * ([topMargin], its height); it stays in place while its video has not ended, then scrolls away with the list.
 * The screen is told of full-screen changes through [setFullScreenListener].
 */
class VideoScrollController(
    private val videoView: View,
    private val background: View,
    private val list: RecyclerView,
) : RecyclerView.OnScrollListener(), DetailVideoContentView.OnInterceptTouchListener {

    private var fullScreenListener: ((Boolean) -> Unit)? = null
    private var pinned = true

    val topMargin: Int get() = videoView.height

    fun setFullScreenListener(listener: (Boolean) -> Unit) {
        fullScreenListener = listener
    }

    /** The list starts [offset] pixels down. */
    fun start(offset: Int) = place(offset)

    fun onVideoEnded() {
        pinned = false
        place(list.computeVerticalScrollOffset())
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = place(recyclerView.computeVerticalScrollOffset())

    /** Touches go on to the player. */
    override fun onInterceptTouch(ev: MotionEvent): Boolean = false

    private fun place(offset: Int) {
        val y = if (pinned) 0f else -offset.coerceIn(0, topMargin).toFloat()
        videoView.translationY = y
        background.translationY = y
    }

    companion object {
        /** Whether [orientation] already keeps the screen wide, so full screen need not turn it. */
        @JvmStatic
        fun isOrientationLocked(orientation: Int): Boolean = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
            orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
    }
}
