/*
 * Inflates the feed's image banner layout in a plain Robolectric activity, binds a built ad to it,
 * and checks the image's measured height, the info icon's child and which ads a tap reports. Each
 * test gets its own view and click list from banner(), so nothing carries over between the two
 * tests.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import android.app.Activity
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The feed's image banner shows an ad at its image's shape with the info icon; an ad without an image is not shown. */
@RunWith(RobolectricTestRunner::class)
class YdnInfeedBannerViewTest {

    /**
     * Gives a fresh banner and a list. Only onBannerClick does anything: it appends the tapped ad
     * to that list, so a test can count banner taps.
     */
    private fun banner(): Pair<YdnInfeedBannerView, MutableList<YdnAdData>> {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = LayoutInflater.from(activity).inflate(R.layout.ydn_infeed_banner, null) as YdnInfeedBannerView
        val clicks = mutableListOf<YdnAdData>()
        view.setYdnClickListener(object : AdClickListener2 {
            override fun onBannerClick(data: YdnAdData) { clicks.add(data) }
            override fun onUrlClicked(url: String) {}
            override fun onInfoClicked(data: YdnAdData) {}
            override fun onMuteClicked(data: YdnAdData, muteText: String) {}
            override fun onOptOutClicked(optoutUrl: String) {}
        })
        return view to clicks
    }

    /**
     * Every built ad has a 1200 by 600 image size, a 2:1 shape. Passing null as imageUrl gives the
     * case without an image.
     */
    private fun ad(imageUrl: String?) = YdnAdData("infeed_banner", imageUrl, "https://optout.invalid/", null, null)
        .setText("Spring sale", "Half price today", "Shop").setImageSize(1200, 600)

    @Test
    fun theBannerShowsTheAdAtItsImageShape() {
        val (view, clicks) = banner()
        val ad = ad("https://img.invalid/banner.png")

        view.bindAdData(ad)
        // The width is exactly 800 and the height is unbounded, so the image's height follows the
        // ad's shape: 800 × 600 / 1200 = 400.
        view.measure(MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        assertEquals(400, view.findViewById<android.view.View>(R.id.ydn_infeed_banner_image).measuredHeight)
        assertEquals(1, view.ydnInfeedBannerIIcon.childCount)
        view.performClick()
        assertSame(ad, clicks.single())
    }

    @Test
    fun anAdWithoutAnImageIsNotShown() {
        val (view, clicks) = banner()

        // Binding an ad without an image leaves the info icon empty and the image without a
        // drawable, and the tap that follows reports nothing.
        view.bindAdData(ad(null))
        view.performClick()

        assertEquals(0, view.ydnInfeedBannerIIcon.childCount)
        assertEquals(emptyList<YdnAdData>(), clicks)
        assertNull(view.findViewById<android.widget.ImageView>(R.id.ydn_infeed_banner_image).drawable)
    }
}
