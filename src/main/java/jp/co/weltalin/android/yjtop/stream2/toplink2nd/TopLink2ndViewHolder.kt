/*
 * Wraps an inflated TopLinkView in a feed view holder. It passes binding, font size, the click
 * listener and edge flags straight through to that view. The companion picks one of three row
 * layouts by LayoutType. createFrom only builds the inflater from the parent's context and then
 * hands off to create.
 */
package jp.co.weltalin.android.yjtop.stream2.toplink2nd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.stream2.FontSizeChangeListener
import jp.co.weltalin.android.yjtop.toplink.TopLinkView

class TopLink2ndViewHolder(itemView: View) : BaseFeedViewHolder(itemView), FontSizeChangeListener {

    /**
     * The cast throws ClassCastException if the inflated root is not a TopLinkView, so every
     * layout chosen in create must have one at its root.
     */
    private val view: TopLinkView = (itemView as TopLinkView)

    enum class LayoutType {
        TEXT,
        IMAGE_S,
        IMAGE_L
    }

    /**
     * forceLight defaults to false, so callers that leave it out get the view's normal theming.
     */
    fun bindLink(article: TopLink, forceLight: Boolean = false) {
        view.bind(article, forceLightMode = forceLight)
    }

    override fun applyFontSize(type: FontSizeType, isTablet: Boolean) {
        view.setFontSize(type, isTablet)
    }

    fun setClickListener(listener: TopLinkView.OnTopLinkClickListener?) {
        view.setOnTopLinkClickListener(listener)
    }

    fun setEdgeFlags(isFirst: Boolean, isLast: Boolean) {
        view.setEdgeFlags(isFirst, isLast)
    }

    companion object {

        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup, type: LayoutType): TopLink2ndViewHolder {
            val layout = when (type) {
                LayoutType.TEXT -> R.layout.yahoo_stream_2nd_toplink_text_item_layout
                LayoutType.IMAGE_S -> R.layout.yahoo_stream_2nd_toplink_image_item_layout
                LayoutType.IMAGE_L -> R.layout.yahoo_stream_2nd_toplink_image_l_item_layout
            }
            // attachToRoot is false because the RecyclerView attaches the row itself; parent is
            // passed only so the root's layout params are resolved.
            return TopLink2ndViewHolder(inflater.inflate(layout, parent, false))
        }

        fun createFrom(parent: ViewGroup, type: LayoutType): TopLink2ndViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return create(inflater, parent, type)
        }
    }
}
