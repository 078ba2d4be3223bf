package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.stream2.ListItem

/** The all tab's first cross-use slot filled by an ad of another size: an ad row at the top layout. */
class SponsoredAdItem(context: Context, val ad: AdData, handler: AdEventHandler, presenter: AdItemPresenter) : ListItem<YdnViewHolder> {

    private val row = YdnAdItem(context, ad, handler, presenter)

    override fun viewType(): Int = 250

    override fun bind(viewHolder: YdnViewHolder) = row.bind(viewHolder)
}
