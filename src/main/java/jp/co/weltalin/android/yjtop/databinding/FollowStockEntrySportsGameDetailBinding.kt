/*
 * Wraps an existing follow_stock_entry_sports_game_detail card and resolves twelve views once at
 * bind time: the card root, title, media and status texts, and for each of the two teams an icon,
 * name, score and sub score. Team fields come in matching sets numbered 1 and 2, so both sides of
 * a card are filled through parallel fields.
 */
package jp.co.weltalin.android.yjtop.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import jp.co.weltalin.android.yjtop.R

/** View binding of layout follow_stock_entry_sports_game_detail (a game's score card of the all tab's follow module), written by hand. */
class FollowStockEntrySportsGameDetailBinding private constructor(private val rootView: View) : ViewBinding {

    /**
     * Found by id under the wrapped view, so follow_stock_sports_root may be the wrapped view
     * itself or one nested inside it.
     */
    val followStockSportsRoot: View = rootView.findViewById(R.id.follow_stock_sports_root)
    val followStockSportsTitle: TextView = rootView.findViewById(R.id.follow_stock_sports_title)
    val followStockSportsMedia: TextView = rootView.findViewById(R.id.follow_stock_sports_media)
    val followStockSportsStatus: TextView = rootView.findViewById(R.id.follow_stock_sports_status)
    /**
     * First team's icon, name, score and sub score; the ids end in team1.
     */
    val followStockSportsTeam1Icon: ImageView = rootView.findViewById(R.id.follow_stock_sports_team1_icon)
    val followStockSportsTeam1Name: TextView = rootView.findViewById(R.id.follow_stock_sports_team1_name)
    val followStockSportsTeam1Score: TextView = rootView.findViewById(R.id.follow_stock_sports_team1_score)
    val followStockSportsTeam1SubScore: TextView = rootView.findViewById(R.id.follow_stock_sports_team1_sub_score)
    /**
     * Second team's set mirrors the first, with ids ending in team2.
     */
    val followStockSportsTeam2Icon: ImageView = rootView.findViewById(R.id.follow_stock_sports_team2_icon)
    val followStockSportsTeam2Name: TextView = rootView.findViewById(R.id.follow_stock_sports_team2_name)
    val followStockSportsTeam2Score: TextView = rootView.findViewById(R.id.follow_stock_sports_team2_score)
    val followStockSportsTeam2SubScore: TextView = rootView.findViewById(R.id.follow_stock_sports_team2_sub_score)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The view must contain all twelve ids with the declared types.
         */
        @JvmStatic
        fun bind(view: View): FollowStockEntrySportsGameDetailBinding = FollowStockEntrySportsGameDetailBinding(view)
    }
}
