package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.ListItemSource

/** The area's tool page (its weather and tools) as one row; a new answer ([timeStamp]) loads it again. */
class LocalToolContentsItem(
    val toolContents: LocalToolContents,
    private val timeStamp: Long,
    @Suppress("UNUSED_PARAMETER") source: ListItemSource
) : ListItem<LocalWeatherViewHolder> {

    override fun viewType(): Int = 3

    override fun bind(viewHolder: LocalWeatherViewHolder) = viewHolder.bind(toolContents, timeStamp)

    override fun equals(other: Any?): Boolean =
        other is LocalToolContentsItem && toolContents == other.toolContents && timeStamp == other.timeStamp

    override fun hashCode(): Int = toolContents.hashCode()
}
