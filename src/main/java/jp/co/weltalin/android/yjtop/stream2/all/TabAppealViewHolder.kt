/*
 * Loads the image from a url into the row's image view and wires the image and the close button to
 * the two callbacks passed to bind.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** The tab appeal's row: its image and its close button. */
class TabAppealViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    private val image: ImageView = itemView.findViewById(R.id.tab_appeal_image)
    private val close: View = itemView.findViewById(R.id.tab_appeal_close)

    fun bind(imageUrl: String, onClick: () -> Unit, onClose: () -> Unit) {
        // Each bind creates a new DefaultPicassoModule to load the image.
        DefaultPicassoModule().loadImage(imageUrl, image)
        // Both listeners are replaced on every bind, so a recycled holder calls only the current
        // item's callbacks.
        image.setOnClickListener { onClick() }
        close.setOnClickListener { onClose() }
    }

    companion object {
        fun create(parent: ViewGroup): TabAppealViewHolder =
            TabAppealViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_all_feed_tab_appeal, parent, false))
    }
}
