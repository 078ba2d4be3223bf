package jp.co.weltalin.android.yjtop.stream2.ads

import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder

/** The topics' ad card: the centred ad row's layout, bound as an ad row ([ad]). */
class AdCardViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    val ad = YdnViewHolder(itemView)

    companion object {
        fun create(parent: ViewGroup): AdCardViewHolder =
            AdCardViewHolder(YdnViewHolder.create(parent, YdnViewHolder.LayoutType.CENTER).itemView)
    }
}
