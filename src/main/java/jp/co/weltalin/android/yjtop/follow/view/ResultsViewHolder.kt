/*
 * Holds a results card. bind turns the item into the card's lines and hands them, with the title
 * and theme name, to the shared show. Taps reach the listener through the overrides, and are
 * dropped while no listener is set.
 */
package jp.co.weltalin.android.yjtop.follow.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedSponaviResults

/** A day's results card: its text and one line per picked-up game. */
class ResultsViewHolder private constructor(view: View) : SportsRowViewHolder<FollowFeedSponaviResults>(view) {

    interface Listener {
        fun onClick(item: FollowFeedSponaviResults)

        fun onActionClick(item: FollowFeedSponaviResults)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun bind(results: FollowFeedSponaviResults, showThemeLink: Boolean) = show(
        results, results.title,
        (listOf(results.text) + results.pickups.map { "${it.team1.name} ${it.team1.score} - ${it.team2.score} ${it.team2.name}  ${it.gameStatus}" })
            .joinToString("\n"),
        results.followInfo.name, showThemeLink
    )

    override fun onClick(item: FollowFeedSponaviResults) {
        listener?.onClick(item)
    }

    override fun onActionClick(item: FollowFeedSponaviResults) {
        listener?.onActionClick(item)
    }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater, parent: ViewGroup) = ResultsViewHolder(inflate(inflater, parent))
    }
}
