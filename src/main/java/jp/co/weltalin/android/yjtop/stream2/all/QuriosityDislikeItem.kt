/*
 * Represents a dislike entry for a content item as a list row drawn by QuriosityDislikeViewHolder.
 * The sealed ViewType chooses the row variant and carries its border flags. viewType() turns the
 * variant into an int for the adapter, and bind(viewHolder, position) applies the border flag and
 * routes cancel clicks to CarouselView.onDislike with this item. isSameItem lets callers find the
 * row that belongs to a given content item by contentId.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.stream2.ListItem

import jp.co.weltalin.android.yjtop.domain.model.QuriosityDislike
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityDislikeViewHolder

class QuriosityDislikeItem(
    val quriosityDislike: QuriosityDislike,
    val viewType: ViewType,
    private val view: CarouselView
) : ListItem<QuriosityDislikeViewHolder> {

    /**
     * Both variants define equals and hashCode by hand, so two variants of the same class with
     * equal flags compare equal even when they are separate instances.
     */
    sealed class ViewType {

        class Normal(
            val isVisibleTopBorder: Boolean,
            val isVisibleBottomBorder: Boolean
        ) : ViewType() {

            /**
             * Equal only to another Normal whose two flags both match, so a Middle is never equal
             * to a Normal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Normal) return false

                if (isVisibleTopBorder != other.isVisibleTopBorder) return false
                if (isVisibleBottomBorder != other.isVisibleBottomBorder) return false

                return true
            }

            /**
             * Uses the usual multiply-by-31 combination, so instances that are equal by equals
             * also share a hash.
             */
            override fun hashCode(): Int {
                var result = isVisibleTopBorder.hashCode()
                result = 31 * result + isVisibleBottomBorder.hashCode()
                return result
            }

            override fun toString(): String {
                return "Normal(isVisibleTopBorder=$isVisibleTopBorder, isVisibleBottomBorder=$isVisibleBottomBorder)"
            }
        }

        class Middle(
            val isVisibleBorder: Boolean
        ) : ViewType() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Middle) return false

                if (isVisibleBorder != other.isVisibleBorder) return false

                return true
            }

            override fun hashCode(): Int {
                return isVisibleBorder.hashCode()
            }

            override fun toString(): String {
                return "Middle(isVisibleBorder=$isVisibleBorder)"
            }
        }

        /**
         * True only for a Middle instance and false for every Normal.
         */
        val isMiddle get() = this is Middle
    }

    // Item view types used by the list adapter.
    override fun viewType(): Int {
        // The when is exhaustive because ViewType is sealed, so a new variant must be handled here
        // and in bind. Each variant gets its own int, which lets the adapter keep the two layouts
        // apart.
        return when (viewType) {
            is ViewType.Normal -> 111
            is ViewType.Middle -> 112
        }
    }

    override fun bind(viewHolder: QuriosityDislikeViewHolder, position: Int) {
        // A Normal row passes only its bottom-border flag to setBorderVisibility, and a Middle row
        // passes its single flag.
        when (viewType) {
            is ViewType.Normal -> viewHolder.apply {
                setBorderVisibility(viewType.isVisibleBottomBorder)
            }
            is ViewType.Middle -> viewHolder.apply {
                setBorderVisibility(viewType.isVisibleBorder)
            }
        }
        // The listener hands this exact item to CarouselView, so the receiver knows which dislike
        // row was cancelled.
        viewHolder.setOnCancelClickListener {
            view.onDislike(this)
        }
    }

    // Binding is done in bind(viewHolder, position).
    override fun bind(viewHolder: QuriosityDislikeViewHolder) {
    }

    /**
     * Matches on contentId alone, so this is true for a different QuriosityItem instance that
     * shares the id.
     */
    fun isSameItem(quriosityItem: QuriosityItem): Boolean {
        return quriosityDislike.quriosityItem.contentId == quriosityItem.contentId
    }
}
