package jp.co.weltalin.android.yjtop.stream2.all

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.Campaign
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.stream2.all.view.CampaignView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The all tab's campaign row shows the campaign's texts as read once its page was opened; a tap reports it and marks it read. */
@RunWith(RobolectricTestRunner::class)
class CampaignViewHolderTest {

    /**
     * Builds campaigns that differ only in URL, so any change between the two binds comes from the
     * visited state alone.
     */
    private fun campaign(url: String) = Campaign(
        Campaign.Pattern.IMAGE_AND_TEXT, url, "Autumn fair", "(c) Shop", 1, StreamCategory.All,
        "", 640f, 360f, "yjapp_all_cmp", 1, 2, 3, "k1"
    )

    /**
     * Reads "visited" from the title's drawable state, not from its text or color, because that
     * state is what the holder sets.
     */
    private fun TextView.isVisited() = drawableState.contains(jp.co.weltalin.android.stream.common.R.attr.state_visited)

    @Test
    fun theRowShowsTheCampaignAndReportsATap() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val holder = CampaignViewHolder.create(FrameLayout(activity), CampaignViewHolder.LayoutType.NORMAL) as CampaignViewHolder
        val title = holder.itemView.findViewById<TextView>(R.id.campaignTitle)
        val clicks = mutableListOf<Campaign>()
        holder.setClickListener(object : CampaignView.CampaignClickListener {
            override fun onCampaignClick(campaign: Campaign) { clicks.add(campaign) }
        })
        // The key has to be in the list before the first bind, or the visited assertion after it
        // fails.
        VisitedList.getInstance().add(VisitedList.toKey("https://shop.invalid/seen"))

        holder.bind(campaign("https://shop.invalid/seen"))
        assertEquals("Autumn fair", title.text.toString())
        assertEquals("(c) Shop", holder.itemView.findViewById<TextView>(R.id.campaignCopyright).text.toString())
        assertTrue(title.isVisited())

        val fresh = campaign("https://shop.invalid/new")
        // Rebinding the same holder to an unseen URL checks that the visited state is reset and
        // does not carry over from the earlier bind.
        holder.bind(fresh)
        assertFalse(title.isVisited())
        // The tap goes to the whole row view, not to the title.
        holder.itemView.performClick()
        assertEquals(listOf(fresh), clicks)
        // The tap alone, with no new bind, has to refresh the title's drawable state.
        assertTrue(title.isVisited())
    }
}
