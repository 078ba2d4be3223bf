package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.FollowStock
import jp.co.weltalin.android.yjtop.stream2.ListItem

/** The follow module's row: the followed themes with their cards ([FollowStockViewHolder]), whose taps go to [view]. */
class FollowStockItem(val followStock: FollowStock, private val view: CarouselView) : ListItem<FollowStockViewHolder> {

    override fun viewType(): Int = 100

    override fun bind(viewHolder: FollowStockViewHolder) = viewHolder.bind(followStock, view)
}
