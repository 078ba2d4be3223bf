/*
 * Stream row of view type 7 that hands its spot list to a horizontal view holder. It routes spot
 * clicks and middle-item attach events to LocalSpotView, passing itself or the row view along.
 * Equality follows the spot list, and toSpotLogs turns each spot into a log entry keyed by its
 * position.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.LocalSpot
import listitem.StreamItem
import logging.StreamLogs

class SpotHorizontalItem(
    val spotList: List<LocalSpot.Spot>,
    private val view: LocalSpotView
) : StreamItem<SpotHorizontalViewHolder> {

    override fun getViewType(): Int {
        return 7
    }

    override fun bind(viewHolder: SpotHorizontalViewHolder) {
        viewHolder.bindSpots(
            spotList,
            onSpotClick = { index ->
                view.onSpotClick(this, index)
            },
            onSpotMiddleViewAttachedToWindow = { middleItemViewHolder ->
                view.onSpotMiddleViewAttachedToWindow(middleItemViewHolder, viewHolder.v())
            }
        )
    }

    override fun equals(other: Any?): Boolean {
        // A non-SpotHorizontalItem, including null, is never equal. Otherwise equality depends
        // only on the spot lists, not on the view.
        val otherStreamItem: SpotHorizontalItem = other as? SpotHorizontalItem ?: return false
        return spotList == otherStreamItem.spotList
    }

    override fun hashCode(): Int {
        return spotList.hashCode()
    }

    /**
     * Each index is the spot's position in spotList, so the first spot logs as 0.
     */
    fun toSpotLogs(): List<StreamLogs.SpotLog> {
        return spotList.mapIndexed { index, spot ->
            StreamLogs.SpotLog(
                index,
                spot.jis,
                spot.query,
                spot.url
            )
        }
    }
}
