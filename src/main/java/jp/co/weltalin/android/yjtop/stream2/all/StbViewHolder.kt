/*
 * Builds a row of tappable text lines inside the `stb_lines` container: each line is inflated from
 * a layout, shows one text and hands its url to the caller's handler when tapped. The add methods
 * only append to the lines already there, so a binder clears the holder before adding. The three
 * subclasses differ only in their type, and their factories all inflate the same layout.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.StbCoupon
import jp.co.weltalin.android.yjtop.domain.model.StbXreco
import jp.co.weltalin.android.yjtop.domain.model.StbXrecoItem
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** A cross-use slot's row: one line per recommended item, its "more" link and the coupon, each opening its page. */
open class StbViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    /**
     * The container that holds every added line, and the holder's only state.
     */
    private val lines: LinearLayout = itemView.findViewById(R.id.stb_lines)

    /**
     * Without this, rebinding a recycled holder would append the new item's lines below the
     * previous item's lines.
     */
    fun clear() = lines.removeAllViews()

    /**
     * Adds one line per item in list order, then the "more" line last; for example, three items
     * give four lines, and an empty list gives only the "more" line.
     */
    fun addXreco(xreco: StbXreco, onClick: (String) -> Unit) {
        xreco.itemList.forEach {
            when (it) {
                is StbXrecoItem.StbTrecoItem -> addLine(it.name, it.url, onClick)
                is StbXrecoItem.StbUrecoItem -> addLine(it.name, it.url, onClick)
            }
        }
        addLine(xreco.more.label, xreco.more.url, onClick)
    }

    fun addCoupon(coupon: StbCoupon, onClick: (String) -> Unit) = addLine(coupon.text, coupon.url, onClick)

    private fun addLine(text: String, url: String, onClick: (String) -> Unit) {
        // Inflating with attachToRoot false applies the container's layout params while leaving
        // the adding to addView below; the cast needs the layout's root to be a TextView.
        val line = LayoutInflater.from(itemView.context).inflate(R.layout.list_item_all_feed_stb_line, lines, false) as TextView
        line.text = text
        // The listener captures this line's own url, so each line reports its own link.
        line.setOnClickListener { onClick(url) }
        lines.addView(line)
    }

    companion object {
        fun inflate(parent: ViewGroup): View =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_all_feed_stb, parent, false)
    }
}

class StbXrecoViewHolder(itemView: View) : StbViewHolder(itemView) {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun create(type: StbPositionType, parent: ViewGroup) = StbXrecoViewHolder(inflate(parent))
    }
}

class StbCouponViewHolder(itemView: View) : StbViewHolder(itemView) {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun create(type: StbPositionType, parent: ViewGroup) = StbCouponViewHolder(inflate(parent))
    }
}

class StbXrecoCouponViewHolder(itemView: View) : StbViewHolder(itemView) {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun create(type: StbPositionType, parent: ViewGroup) = StbXrecoCouponViewHolder(inflate(parent))
    }
}
