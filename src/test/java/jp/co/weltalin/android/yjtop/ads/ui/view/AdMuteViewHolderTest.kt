/*
 * Builds a top-layout ad row and a mute row in the same parent, wired as a list would wire them:
 * the row's mute callback hands its text to the mute holder. After the ad view's onSuccess calls,
 * the mute row shows the last text given. Applying the large font setting twice scales the text
 * from its original size only once.
 */
package jp.co.weltalin.android.yjtop.ads.ui.view

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.stream2.ads.AdClickListener2
import jp.co.weltalin.android.yjtop.stream2.ads.YDNView
import jp.co.weltalin.android.yjtop.stream2.ads.YdnViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A muted ad leaves the mute row with the ad library's mute text; its text follows the font setting from its own base size. */
@RunWith(RobolectricTestRunner::class)
class AdMuteViewHolderTest {

    @Test
    fun theMuteRowShowsTheMuteTextOfTheMutedAd() {
        val parent = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Neither holder is added to the parent; the parent only supplies the context and layout
        // params for inflating.
        val adRow = YdnViewHolder.create(parent, YdnViewHolder.LayoutType.TOP)
        val mute = AdMuteViewHolder.create(parent)
        adRow.setClickListener(object : AdClickListener2 {
            override fun onBannerClick(data: YdnAdData) {}
            override fun onUrlClicked(url: String) {}
            override fun onInfoClicked(data: YdnAdData) {}
            // The only callback that matters here; it copies the mute text into the mute row.
            override fun onMuteClicked(data: YdnAdData, muteText: String) { mute.setText(muteText) }
            override fun onOptOutClicked(optoutUrl: String) {}
        })
        // Binding with ad text and an opt-out URL gives the row an ad to mute.
        adRow.bind(YdnAdData("infeed", null, "https://optout.invalid/", null, null).setText("Sale", "Today", "Shop"), VisitedList.getInstance())
        val text = mute.itemView.findViewById<TextView>(R.id.text)
        // The size is read before any font setting is applied, as the base for the scale check.
        val base = text.textSize

        (adRow.itemView as YDNView).onSuccess(" ")
        (adRow.itemView as YDNView).onSuccess("この広告を非表示にしました")
        mute.applyFontSize(FontSizeType.LARGE, false)
        // A second call with the same setting must not scale again; the expected size is the base
        // times one scale.
        mute.applyFontSize(FontSizeType.LARGE, false)

        // The row holds the text from the last onSuccess call, not the blank text given before it.
        assertEquals("この広告を非表示にしました", text.text.toString())
        assertEquals(base * FontSizeType.LARGE.getScale(false), text.textSize, 0.01f)
    }
}
