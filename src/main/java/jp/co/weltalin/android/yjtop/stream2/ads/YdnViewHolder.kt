/*
 * Wraps the YDNView that forms a feed row's root and forwards every call to it: border visibility
 * and margins, title font size, binding ad data, compact layout, and the click listener. The
 * companion chooses one of three layouts from LayoutType, inflates it and wraps the result. The
 * view returned by that layout must be a YDNView, because the constructor casts it. setListener
 * wraps a YdnAdListener in YdnAdClickAdapter and then passes it through setClickListener.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.ads.data.YdnAdData

class YdnViewHolder(itemView: View) : BaseFeedViewHolder(itemView), FontSizeChangeListener, SimpleAdViewHolder {

    @JvmField
    val ydnView: YDNView = itemView as YDNView

    fun setBorderVisible(visibility: Boolean) {
        ydnView.setBorderVisibility(visibility)
    }

    fun setBottomBorderVisible(visibility: Boolean) {
        ydnView.setBottomBorderVisibility(visibility)
    }

    /**
     * The tablet flag is passed through to YDNView along with the font size type.
     */
    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        ydnView.setTitleFontSize(type, isTablet)
    }

    fun reset() {
        ydnView.resetBorderMargin()
    }

    fun stop() {
        ydnView.setDefaultBorderMargin()
    }

    /**
     * Feedback and login default to false, so Kotlin callers can omit them, and the values are
     * passed by name to bindAdData.
     */
    fun bind(
        data: YdnAdData,
        visitedList: VisitedList,
        isFeedbackEnabled: Boolean = false,
        isLogin: Boolean = false
    ) {
        ydnView.bindAdData(
            data = data,
            visitedList = visitedList,
            isFeedbackEnabled = isFeedbackEnabled,
            isLogin = isLogin,
        )
    }

    fun refresh() {
        ydnView.applyCompactLayout()
    }

    enum class LayoutType {
        TOP, CENTER, WIDE
    }

    companion object {

        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType): YdnViewHolder {
            val layoutId = when (type) {
                LayoutType.TOP -> R.layout.list_item_all_feed_ydn
                LayoutType.CENTER -> R.layout.list_item_all_feed_ydn_2
                LayoutType.WIDE -> R.layout.list_item_all_feed_ydn_4
            }
            return YdnViewHolder(inflater.inflate(layoutId, parent, false))
        }

        fun create(parent: ViewGroup, type: LayoutType): YdnViewHolder {
            return create(LayoutInflater.from(parent.context), parent, type)
        }
    }

    /**
     * The listener is set on the YDNView, and setListener also goes through this method.
     */
    fun setClickListener(listener: AdClickListener2) {
        ydnView.setYdnClickListener(listener)
    }

    /** The ad's tap and info menu go to [listener]. */
    fun setListener(listener: YdnAdListener) = setClickListener(YdnAdClickAdapter(listener))
}
