/*
 * Holds an AutoPlayVideoYdnView row that shows an ad with autoplay video. It passes ad binding,
 * borders, font size, player setup and listeners through to that view. The constructor is private,
 * so instances come only from the companion. The companion inflates the square or wide layout and
 * stores optimizeTextStyle, which every later applyFontSize passes on. Apart from that flag and
 * the view reference, the holder keeps no state of its own.
 */
package jp.co.weltalin.android.yjtop.stream2.video

import jp.co.weltalin.android.ads.data.YdnAdData
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.stream2.MarginAdjustable
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.video.VideoCallbacks
import jp.co.weltalin.android.yjtop.video.VideoManager
import jp.co.weltalin.android.yjtop.video.VideoPlayerView

/**
 * optimizeTextStyle is fixed when the holder is created and is read only by applyFontSize.
 */
class AutoPlayVideoYdnViewHolder private constructor(itemView: View, private val optimizeTextStyle: Boolean) : RecyclerView.ViewHolder(itemView), MarginAdjustable, FontSizeChangeListener {

    enum class LayoutType {
        WIDE,
        SQUARE
    }

    @JvmField
    val view = itemView as AutoPlayVideoYdnView

    override fun setBorderMargin(margin: Int) {
        view.setBorderLayout(margin)
    }

    fun setBottomBorderVisible(isVisibility: Boolean) {
        view.setBottomBorderVisibility(isVisibility)
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        view.setFontSize(type, isTablet, optimizeTextStyle)
    }

    /**
     * The trailing flags default to false, so Kotlin callers can leave them out. A null position
     * is passed through unchanged.
     */
    fun bind(data: YdnAdData, position: String?, visitedList: VisitedList, tabName: String, isFeedbackEnabled: Boolean = false, isLogin: Boolean = false, forceLight: Boolean = false) {
        view.bindAd(data, position, visitedList, tabName, isFeedbackEnabled, isLogin, forceLight)
    }

    /** The row's video plays on the list's player. */
    fun setPlayer(player: VideoManager) = player.setupVideoView(view)

    /** The row's player reports to [listener] at [position]. */
    fun setPlayerListener(listener: VideoCallbacks.Listener, position: Int) = VideoCallbacks.attach(view, listener, position)

    fun setEventListener(listener: VideoPlayerView.EventListener) {
        view.setEventListener(listener)
    }

    /**
     * listener may be null; the index is handed to the view along with it.
     */
    fun setIndexedListener(listener: VideoPlayerView.IndexedListener?, index: Int) {
        view.setIndexedListener(listener, index)
    }

    companion object {
        /**
         * This always passes false for optimizeTextStyle, so rows that need the optimized style
         * must be built through createWithStyle.
         */
        @JvmStatic
        @JvmOverloads
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType): AutoPlayVideoYdnViewHolder {
            return createWithStyle(inflater, parent, type, false)
        }

        @JvmStatic
        @JvmOverloads
        fun createWithStyle(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType, optimizeTextStyle: Boolean = false): AutoPlayVideoYdnViewHolder {
            // SQUARE and WIDE pick separate layouts. Both must have an AutoPlayVideoYdnView root
            // for the cast in the view field to succeed.
            val layout = when (type) {
                LayoutType.SQUARE -> R.layout.yahoo_stream_autoplayvideo_ydn_item_layout
                LayoutType.WIDE -> R.layout.yahoo_stream_autoplayvideo_ydn_wide_item_layout
            }
            return AutoPlayVideoYdnViewHolder(inflater.inflate(layout, parent, false), optimizeTextStyle)
        }
    }
}
