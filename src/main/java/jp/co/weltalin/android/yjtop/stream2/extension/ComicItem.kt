/*
 * Adapts one Comic for a feed list, showing it in a ComicViewHolder. bind hands the comic to the
 * holder with a callback that reports this item and the tapped content index to the listener, then
 * refreshes the divider.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import jp.co.weltalin.android.yjtop.stream2.ListItem

import jp.co.weltalin.android.yjtop.domain.model.Comic

/**
 * [Comic] を [ComicViewHolder] に bind する [ListItem] 実装です。
 *
 * RecyclerView.ViewHolder に保持されるのは [ComicViewHolder]
 */
class ComicItem(
    val comic: Comic,
    private val view: ComicListener
) : ListItem<ComicViewHolder> {

    override fun viewType(): Int {
        return CELL_TYPE
    }

    override fun bind(viewHolder: ComicViewHolder) {
        viewHolder.setComic(comic) { index ->
            view.onComicContentsClicked(this, index)
        }
        viewHolder.updateVisibility()
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hash use only the comic, so the listener never makes two items differ.
        return (other as? ComicItem)?.let { comic == it.comic } ?: false
    }

    override fun hashCode(): Int {
        return comic.hashCode()
    }

    companion object {
        private const val CELL_TYPE = 1
    }
}
