/*
 * Holds a ranking card. bind builds the card's single text line and passes it, with the title and
 * theme name, to the shared show. The base class's click handlers reach the overrides below, which
 * forward to the listener only if one is set.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviRanking

/** A team's ranking card: its rank and the ranking's update text. */
class RankingViewHolder private constructor(view: View) : SportsRowViewHolder<FollowFeedSponaviRanking>(view) {

    interface Listener {
        fun onClick(item: FollowFeedSponaviRanking)

        fun onActionClick(item: FollowFeedSponaviRanking)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /** [width] is the list's width; the card's one text line fills it. */
    fun bind(ranking: FollowFeedSponaviRanking, width: Int, showThemeLink: Boolean) {
        // minimumWidth only sets a floor, so the card may still grow wider than the list.
        itemView.minimumWidth = width
        // Rank, name, two spaces, then the update text: rank 3, team A and update text U give "3.
        // A  U".
        show(ranking, ranking.title, "${ranking.teamRank.rank}. ${ranking.teamRank.name}  ${ranking.updateText}", ranking.followInfo.name, showThemeLink)
    }

    override fun onClick(item: FollowFeedSponaviRanking) {
        listener?.onClick(item)
    }

    override fun onActionClick(item: FollowFeedSponaviRanking) {
        listener?.onActionClick(item)
    }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup) = RankingViewHolder(inflate(inflater, parent))
    }
}
