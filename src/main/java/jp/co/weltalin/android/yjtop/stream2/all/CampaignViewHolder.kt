/*
 * Wraps the CampaignView at a feed row's root and forwards binding and click listening to it.
 * create maps NORMAL, WIDE or RICH to a layout and inflates it unattached. It returns the holder
 * typed as BaseFeedViewHolder, so callers must cast it back to call bind.
 */
package jp.co.weltalin.android.yjtop.stream2.all

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.stream2.BaseFeedViewHolder
import jp.co.weltalin.android.yjtop.domain.model.Campaign
import jp.co.weltalin.android.yjtop.stream2.all.view.CampaignView

class CampaignViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    /**
     * The cast throws ClassCastException if the layout's view is not a CampaignView.
     */
    private var campaignView: CampaignView = itemView as CampaignView

    fun bind(campaign: Campaign) {
        // The visited list always comes from VisitedList.getInstance(), never from the caller.
        campaignView.bind(
            campaign = campaign,
            visitedList = VisitedList.getInstance()
        )
    }

    /**
     * The listener is set on the CampaignView itself, so the click handling set up here belongs to
     * that view.
     */
    fun setClickListener(listener: CampaignView.CampaignClickListener) {
        campaignView.setOnCampaignClickListener(listener)
    }

    enum class LayoutType {
        NORMAL, WIDE, RICH
    }

    companion object {

        /**
         * A new inflater is taken from the parent's context on every call, and parent only
         * supplies layout params. For example, RICH inflates list_item_all_feed_campaign_rich.
         */
        fun create(parent: ViewGroup, type: LayoutType): BaseFeedViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val layoutId = when (type) {
                LayoutType.NORMAL -> R.layout.list_item_all_feed_campaign
                LayoutType.WIDE -> R.layout.list_item_all_feed_campaign_wide
                LayoutType.RICH -> R.layout.list_item_all_feed_campaign_rich
            }
            return CampaignViewHolder(inflater.inflate(layoutId, parent, false))
        }
    }
}
