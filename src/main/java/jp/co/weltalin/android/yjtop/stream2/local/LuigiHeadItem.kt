/*
 * Wraps a Luigi.Head as a stream item of view type 10 whose HeadViewHolder forwards taps to
 * onHeadClick; equality and hashing use luigiHead only.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.stream2.StreamItem

class LuigiHeadItem(val luigiHead: Luigi.Head, private val view: LuigiItemListener) : StreamItem<HeadViewHolder> {

    override fun equals(other: Any?): Boolean {
        return luigiHead == (other as? LuigiHeadItem)?.luigiHead
    }

    override fun hashCode() = luigiHead.hashCode()
    override fun bindAt(holder: HeadViewHolder, position: Int) = super.bindAt(holder, position)
    override val viewType: Int get() = 10

    override fun bind(holder: HeadViewHolder) = holder.run {

        setOnClick { view.onHeadClick(this@LuigiHeadItem) }

        // The divider is shown on every bind, and no data from luigiHead is put on the holder.
        showDivider(true)
    }


}
