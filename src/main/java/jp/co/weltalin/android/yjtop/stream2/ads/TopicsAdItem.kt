package jp.co.weltalin.android.yjtop.stream2.ads

import android.content.Context
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.all.CarouselView

/** The topics' ad as a card under the headlines; its taps go to the all tab's list ([view]). */
class TopicsAdItem(context: Context, val ad: AdData, view: CarouselView) : ListItem<AdCardViewHolder> {

    private val row = YdnAdItem(context, ad, view, AdItemPresenter { DomainRegistry.getInstance().loginService.isLoggedIn })

    /** Apart from the list's carousel row (230); the row presenter makes its card ([AdCardViewHolder]). */
    override fun viewType(): Int = 231

    override fun bind(viewHolder: AdCardViewHolder) = row.bind(viewHolder.ad)
}
