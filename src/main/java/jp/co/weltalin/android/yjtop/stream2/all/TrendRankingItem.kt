/*
 * Wraps a TrendRanking as a list item of view type 110 and hands it to the holder when bound.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.all.trendranking.TrendRankingViewHolder

/** The trend ranking's row: its sections ([TrendRankingViewHolder]). */
class TrendRankingItem(val trendRanking: TrendRanking) : ListItem<TrendRankingViewHolder> {

    override fun viewType(): Int = 110

    override fun bind(viewHolder: TrendRankingViewHolder) = viewHolder.setTrendRanking(trendRanking)

    /**
     * Equality and hash both go by the ranking alone, so two items over equal rankings count as
     * the same row.
     */
    override fun equals(other: Any?): Boolean = other is TrendRankingItem && other.trendRanking == trendRanking

    override fun hashCode(): Int = trendRanking.hashCode()
}
