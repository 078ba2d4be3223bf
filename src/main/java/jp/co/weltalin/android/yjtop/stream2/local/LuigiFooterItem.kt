/*
 * Wraps a Luigi.More as a stream item of view type 13 that sets a fixed string resource as the
 * label of a FooterViewHolder and forwards taps to onMoreClick; equality and hashing use luigiMore
 * only.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.stream2.StreamItem

class LuigiFooterItem(val luigiMore: Luigi.More, private val view: LuigiItemListener) : StreamItem<FooterViewHolder> {

    override fun equals(other: Any?): Boolean {
        return luigiMore == (other as? LuigiFooterItem)?.luigiMore
    }

    override fun hashCode() = luigiMore.hashCode()
    override fun bindAt(holder: FooterViewHolder, position: Int) = super.bindAt(holder, position)
    override val viewType: Int get() = 13

    override fun bind(holder: FooterViewHolder) = holder.run {
        // string resource id of the footer label
        setText(2131821111)

        // The listener receives this whole item, so it can read luigiMore from it.
        setOnClick { view.onMoreClick(this@LuigiFooterItem) }
    }


}
