/*
 * A heading row with no data: any two LocalMenuItems are equal, so a list diff treats it as one
 * unchanged row.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.ListItemSource

/** The heading over the area's links. */
class LocalMenuItem(@Suppress("UNUSED_PARAMETER") listener: ListItemSource) : ListItem<LocalMenuViewHolder> {

    /**
     * This view type equals the MENU marker (4) that LocalComparator puts before the area's links.
     */
    override fun viewType(): Int = 4

    override fun bind(viewHolder: LocalMenuViewHolder) = Unit

    override fun equals(other: Any?): Boolean = other is LocalMenuItem

    override fun hashCode(): Int = 4
}
