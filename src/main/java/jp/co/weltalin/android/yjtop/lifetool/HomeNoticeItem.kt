/*
 * Pairs one home notice with its list view type, single or multi, and a width for the list.
 */
package jp.co.weltalin.android.yjtop.lifetool

import jp.co.weltalin.android.yjtop.domain.model.HomeNotice

data class HomeNoticeItem(
    val item: HomeNotice.Item,
    val viewType: ViewType,
    val width: Int
) : ListItem() {
    enum class ViewType {
        SINGLE,
        MULTI
    }
}
