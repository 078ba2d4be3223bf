/*
 * Holds a game's score card. bind formats both teams and the status into one line and hands it,
 * with the title and theme name, to the shared show. Taps reach the listener through the
 * overrides, and nothing happens while no listener is set.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviScore

/** A game's score card: the two teams with their scores and the game's state. */
class ScoreViewHolder private constructor(view: View) : SportsRowViewHolder<FollowFeedSponaviScore>(view) {

    interface Listener {
        fun onClick(item: FollowFeedSponaviScore)

        fun onActionClick(item: FollowFeedSponaviScore)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun bind(score: FollowFeedSponaviScore, showThemeLink: Boolean) = show(
        score, score.title,
        "${score.team1.name} ${score.team1.score} - ${score.team2.score} ${score.team2.name}  ${score.gameStatus}",
        score.followInfo.name, showThemeLink
    )

    override fun onClick(item: FollowFeedSponaviScore) {
        listener?.onClick(item)
    }

    override fun onActionClick(item: FollowFeedSponaviScore) {
        listener?.onActionClick(item)
    }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup) = ScoreViewHolder(inflate(inflater, parent))
    }
}
