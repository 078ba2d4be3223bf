/*
 * Binds a whole trend person list as one carousel entry of type 12, and turns its results into log
 * links.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.model.TrendPersonList
import quriositylog.QuriosityLogModule

class TrendPersonListItem(
    val trendPersonList: TrendPersonList,
    private val view: QuriosityView,
) : CarouselItemBinder<TrendPersonListViewHolder> {

    override fun viewType(): Int = 12
    override fun bind(viewHolder: TrendPersonListViewHolder) {
        // The holder passes the tapped entry as it, and the host receives that entry together with
        // this item.
        viewHolder.bindList(trendPersonList, onClick = { view.onTrendPersonClick(this, it) })
    }

    /**
     * Each link carries the result's position found by indexOf, its text, and whether its image
     * URL is non-null; equal results share the position of the first match.
     */
    fun toItems() = trendPersonList.results.map {
        QuriosityLogModule.TrendPersonLink(trendPersonList.results.indexOf(it), it.text, it.imageUrl != null)
    }

    override fun equals(other: Any?): Boolean {
        return other is TrendPersonListItem
                && other.trendPersonList == trendPersonList
    }

    override fun hashCode(): Int {
        return trendPersonList.hashCode()
    }
}
