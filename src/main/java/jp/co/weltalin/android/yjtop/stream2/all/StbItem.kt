/*
 * Maps a cross-use slot's content to a list row. The sealed class limits the kinds to exactly
 * three. Each view type encodes both the kind and the slot: 80 to 82 for the first slot, 83 to 85
 * otherwise. Every bind clears its holder before adding content.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.stream2.ListItem

/**
 * A cross-use slot's row ([stbPositionType]: the first or the second slot): the recommended items ([Xreco]), the
 * coupon ([Coupon]) or both ([XrecoCoupon]); a tap goes to the all tab's list ([view]).
 */
sealed class StbItem<VH : StbViewHolder>(val stbPositionType: StbPositionType, protected val view: CarouselView) : ListItem<VH> {

    class Xreco(stbPositionType: StbPositionType, val xreco: StbXreco, view: CarouselView) :
        StbItem<StbXrecoViewHolder>(stbPositionType, view) {

        /**
         * Any position other than STB1 counts as the second slot: STB1 gives 80, and everything
         * else gives 83.
         */
        override fun viewType(): Int = if (stbPositionType == StbPositionType.STB1) 80 else 83

        override fun bind(viewHolder: StbXrecoViewHolder) {
            // Holders are recycled, so clearing first keeps an earlier row's items from staying.
            viewHolder.clear()
            viewHolder.addXreco(xreco, view::onStbXrecoClick)
        }
    }

    class Coupon(stbPositionType: StbPositionType, val coupon: StbCoupon, view: CarouselView) :
        StbItem<StbCouponViewHolder>(stbPositionType, view) {

        override fun viewType(): Int = if (stbPositionType == StbPositionType.STB1) 81 else 84

        override fun bind(viewHolder: StbCouponViewHolder) {
            viewHolder.clear()
            viewHolder.addCoupon(coupon, view::onStbCouponClick)
        }
    }

    class XrecoCoupon(stbPositionType: StbPositionType, val xreco: StbXreco, val coupon: StbCoupon, view: CarouselView) :
        StbItem<StbXrecoCouponViewHolder>(stbPositionType, view) {

        override fun viewType(): Int = if (stbPositionType == StbPositionType.STB1) 82 else 85

        override fun bind(viewHolder: StbXrecoCouponViewHolder) {
            viewHolder.clear()
            // The recommended items are added before the coupon, which fixes their order within
            // the row.
            viewHolder.addXreco(xreco, view::onStbXrecoClick)
            viewHolder.addCoupon(coupon, view::onStbCouponClick)
        }
    }
}
