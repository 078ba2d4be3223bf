package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.ads.GoogleAdViewHolder

/** A Google ad's row (its native ad is drawn by the ad SDK, a stand-in here). */
class GoogleAdItem(val googleAd: GoogleAd) : ListItem<GoogleAdViewHolder> {

    override fun viewType(): Int = 70

    override fun bind(viewHolder: GoogleAdViewHolder) = Unit
}
