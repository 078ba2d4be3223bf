/*
 * Stream row of view type 9 that shows the more-spots title and forwards its click to
 * LocalSpotView, passing itself as the source.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.R
import listitem.StreamItem

class SpotFooterItem(
    private val view: LocalSpotView
) : StreamItem<SpotFooterViewHolder> {

    override fun getViewType(): Int {
        return 9
    }

    override fun bind(viewHolder: SpotFooterViewHolder) {
        viewHolder.setTitle(R.string.local_local_top_spot_more_spots)
        viewHolder.setOnMoreClick {
            view.onSpotFooterClick(this)
        }
    }

    /**
     * Every footer is equal to every other and all hash to 0, so instances are interchangeable
     * wherever equality is used.
     */
    override fun equals(other: Any?): Boolean {
        return other is SpotFooterItem
    }

    override fun hashCode(): Int {
        return 0
    }
}
