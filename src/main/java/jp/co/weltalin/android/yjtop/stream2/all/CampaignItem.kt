package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.Campaign
import jp.co.weltalin.android.yjtop.stream2.ListItem
import jp.co.weltalin.android.yjtop.stream2.all.view.CampaignView

/** A campaign's row, in the layout of its pattern; a tap goes to the all tab's list ([view]). */
class CampaignItem(val campaign: Campaign, private val view: CarouselView) : ListItem<CampaignViewHolder> {

    override fun viewType(): Int = when (campaign.pattern) {
        Campaign.Pattern.BANNER -> 51
        Campaign.Pattern.IMAGE_AND_TEXT -> 50
        Campaign.Pattern.LARGE_IMAGE -> 52
    }

    override fun bind(viewHolder: CampaignViewHolder) {
        viewHolder.bind(campaign)
        viewHolder.setClickListener(object : CampaignView.CampaignClickListener {
            override fun onCampaignClick(campaign: Campaign) = view.onCampaignClick(campaign)
        })
    }
}
