/*
 * Links one local spot to a SpotViewHolder in the stream list. bind fills the holder from the spot
 * and sends clicks back to the SpotView with this item. It also builds the spot's log entry for a
 * given list position. Equality depends only on the spot.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.LocalSpot
import jp.co.weltalin.android.yjtop.smartsensor.base.stream.local.spot.SpotLogItem
import jp.co.weltalin.android.yjtop.stream2.StreamItem

class SpotSmallItem(
    val spot: LocalSpot.Spot,
    private val view: SpotView
) : StreamItem<SpotViewHolder> {

    /**
     * A constant view type, the same for every instance.
     */
    override val viewType: Int
        get() = 6

    override fun bind(viewHolder: SpotViewHolder) {
        viewHolder.bind(spot)
        // The lambda passes this item, not the spot, so the view's handler can use the whole item.
        viewHolder.setOnSpotClickListener { view.onSpotClick(this) }
    }

    /**
     * The caller supplies the position, for example the item's index in the list.
     */
    fun createSpotLog(position: Int): SpotLogItem = SpotLogItem(
        position,
        spot.jis,
        spot.query,
        spot.url
    )

    /**
     * The view is ignored, so two items with equal spots are equal even if they hold different
     * views; hashCode agrees with this.
     */
    override fun equals(other: Any?) = (other as? SpotSmallItem)?.let {
        spot == it.spot
    } ?: false

    override fun hashCode(): Int = spot.hashCode()
}
