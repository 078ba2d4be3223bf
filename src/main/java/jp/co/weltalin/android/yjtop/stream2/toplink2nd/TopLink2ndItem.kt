package jp.co.weltalin.android.yjtop.stream2.toplink2nd

import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.ListItemSource

/** Who hears of the taps on a list's link rows. */
interface ItemBinder {
    fun onTopLinkClick(item: TopLink2ndItem)
}

/** A second-level link row of a list (text, small or large image by the link's level). Equal by its link. */
class TopLink2ndItem(
    val topLink: TopLink,
    private val binder: ItemBinder,
    @Suppress("UNUSED_PARAMETER") source: ListItemSource
) : ListItem<TopLink2ndViewHolder> {

    override fun viewType(): Int = when (topLink.type) {
        TopLink.Type.TEXT_AND_SMALL_IMAGE -> 110
        TopLink.Type.TEXT_AND_LARGE_IMAGE, TopLink.Type.LARGE_IMAGE -> 120
        else -> 100
    }

    override fun bind(viewHolder: TopLink2ndViewHolder) {
        viewHolder.bindLink(topLink)
        viewHolder.setClickListener { _, _ -> binder.onTopLinkClick(this) }
    }

    override fun equals(other: Any?): Boolean = topLink == (other as? TopLink2ndItem)?.topLink

    override fun hashCode(): Int = topLink.hashCode()
}
