/*
 * The layout's root is the banner ImageView itself, so one view serves as both the holder's view
 * and the image target.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.DefaultPicassoModule
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** The baseball tab's banner of the sports app: its image, a tap goes to [bindBanner]'s click. */
class SportsNaviNpbViewHolder(private val banner: ImageView) : BaseFeedViewHolder(banner) {

    fun bindBanner(imageUrl: String, onClick: () -> Unit) {
        DefaultPicassoModule().loadImage(imageUrl, banner)
        // The listener is replaced on every bind, so a recycled holder calls only the current
        // click.
        banner.setOnClickListener { onClick() }
    }

    companion object {
        /**
         * The cast needs the root of `item_sports_navi_npb` to be an ImageView.
         */
        fun create(parent: ViewGroup) = SportsNaviNpbViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_sports_navi_npb, parent, false) as ImageView
        )
    }
}
