/*
 * Inflates the premium ad layout in a Robolectric activity and checks which YdnAdData templates
 * the premium slot views accept. showAd returns whether a slot took the ad, and a refused ad
 * leaves the slot's current views untouched. The click listener records each tap with its kind in
 * clicks, so both the order of taps and the AdData passed back can be compared.
 */
package jp.co.weltalin.android.yjtop.ads

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import jp.co.weltalin.android.ads.IIconView
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.ads.ui.view.InBannerSurveyPremiumAdView
import jp.co.weltalin.android.yjtop.ads.ui.view.PremiumAdView
import jp.co.weltalin.android.yjtop.domain.model.AdData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * JUnit makes a new instance for each test, so each test gets its own activity, inflated slot and
 * click list.
 */
@RunWith(RobolectricTestRunner::class)
class PremiumAdViewTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The cast fails at construction if the layout's root is not a PremiumAdView.
     */
    private val slot = LayoutInflater.from(host).inflate(R.layout.premium_ad_ads, null) as PremiumAdView
    private val clicks = mutableListOf<Pair<String, AdData>>()

    init {
        slot.setOnPremiumAdClickListener(object : PremiumAdView.OnPremiumAdClickListener {
            override fun onImageClick(ad: AdData) { clicks += "image" to ad }
            override fun onIconClick(ad: AdData) { clicks += "icon" to ad }
            override fun onPrImageClick(ad: AdData) { clicks += "pr" to ad }
        })
    }

    /**
     * A 4×4 bitmap; only its presence and identity matter to the slot.
     */
    private fun bitmap() = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

    @Test
    fun showsThePremiumAdItIsGivenAndRefusesOthers() {
        val ad = AdData(YdnAdData("premium", "", "https://ads.test/optout", bitmap(), null))
        // The "premium" template is accepted, and one IIconView is added to the icon group.
        assertTrue(slot.showAd(ad, false))
        val icons = slot.findViewById<android.view.ViewGroup>(R.id.premiumAdIIcon)
        assertEquals(1, icons.childCount)
        (icons.getChildAt(0) as IIconView).performClick()
        slot.findViewById<android.view.View>(R.id.premiumAdImage).performClick()
        // The taps are recorded in the order they were made, and the same AdData instance is
        // passed back each time.
        assertEquals(listOf("icon" to ad, "image" to ad), clicks)

        // An ad made for another slot is not shown: the slot keeps the ad on screen.
        val other = AdData(YdnAdData("infeed", "", "", null, bitmap()))
        assertFalse(slot.showAd(other, false))
        // The refused ad added nothing: the icon group still holds the first ad's single icon.
        assertEquals(1, icons.childCount)

        // The variant without an info icon shows its PR tag instead.
        val pr = bitmap()
        assertTrue(slot.showAd(AdData(YdnAdData("premium_variant", null, "", null, pr)), false))
        val tag = slot.findViewById<android.widget.ImageView>(R.id.premiumAdTag)
        // assertSame checks that the tag shows the very bitmap given in the ad data, not a copy.
        assertSame(pr, (tag.drawable as BitmapDrawable).bitmap)
    }

    @Test
    fun surveySlotShowsOnlySurveyAds() {
        // This slot is built in code rather than inflated, and it starts with no children.
        val survey = InBannerSurveyPremiumAdView(host)
        val urls = mutableListOf<String>()
        survey.setOnIIconClickListener { urls += it }
        assertFalse(survey.showAd(AdData(YdnAdData("premium", "", "", null, bitmap())), false))
        // A refused ad adds no child view.
        assertEquals(0, survey.childCount)
        assertTrue(survey.showAd(AdData(YdnAdData("inbanner_survey", "", "https://ads.test/survey", null, bitmap())), false))
        // The first child is the info icon. Its tap passes the ad's URL string to the listener.
        survey.getChildAt(0).performClick()
        assertEquals(listOf("https://ads.test/survey"), urls)
    }
}
