package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.flag.TabAppealInfo
import jp.co.weltalin.android.yjtop.stream2.ListItem

/** The tab appeal's row: its image opens its link, its close button hides it ([view]). */
class TabAppealItem(val info: TabAppealInfo, private val view: CarouselView) : ListItem<TabAppealViewHolder> {

    override fun viewType(): Int = 71

    override fun bind(viewHolder: TabAppealViewHolder) =
        viewHolder.bind(info.imageUrl, { view.onTabAppealClick() }, { view.onTabAppealClose() })
}
