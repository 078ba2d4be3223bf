/*
 * Binds one sports pickup article inside a carousel and marks whether it starts or ends a run of
 * neighbouring sports items. It finds those edges by asking the presenter for the view types of
 * the items beside it, while the host view supplies config, state and the click handler.
 */
package jp.co.weltalin.android.yjtop.stream2.quriosity

import jp.co.weltalin.android.yjtop.domain.model.PickupSportsV2

class PickupSportsV2Item(
    val article: PickupSportsV2.Article,
    val view: QuriosityView,
    private val presenter: QuriosityPresenter,
) : CarouselItemBinder<PickupSportsV2ViewHolder> {

    override fun viewType(): Int = 13

    override fun bind(viewHolder: PickupSportsV2ViewHolder) {
        viewHolder.bindArticle(
            article,
            view.getViewConfig(),
            view.getViewState()
        )
        viewHolder.setOnItemClick { view.onPickupSportsClick(this) }
        viewHolder.setGroupEdges(isPreviousItemNotSports(viewHolder.v()), isNextItemNotSports(viewHolder.v()))
    }

    /**
     * Position 0 always starts a group; otherwise the item before decides, so a type 5 item
     * followed by this type 13 item makes this one first.
     */
    private fun isPreviousItemNotSports(position: Int): Boolean {
        return position == 0 || presenter.getItemViewType(position - 1) != viewType()
    }

    /**
     * Only the next item's type is compared, and any type other than 13 ends the group at this
     * item.
     */
    private fun isNextItemNotSports(position: Int): Boolean {
        return presenter.getItemViewType(position + 1) != viewType()
    }

    override fun equals(other: Any?): Boolean {
        val o = other as? PickupSportsV2Item ?: return false
        return article == o.article
    }

    override fun hashCode(): Int {
        return article.hashCode()
    }
}
