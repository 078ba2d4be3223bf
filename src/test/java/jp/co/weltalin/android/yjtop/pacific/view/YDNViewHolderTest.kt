/*
 * Loads one ad from a local MockWebServer through AdRetriever, binds it to a YDNViewHolder and
 * applies the extra-large font size. The ad server's address goes in through the ads.server system
 * property. DomainRegistry and AdRetriever are initialised, and the "article" unit is registered,
 * before loadAds is called. After each test the property is cleared and the server is shut down.
 */
package jp.co.weltalin.android.yjtop.pacific.view

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.ads.AdService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.FontSizeType
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The article's ad row shows the ad the ad server gives its unit, and its title follows the font-size setting. */
@RunWith(RobolectricTestRunner::class)
class YDNViewHolderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()

    /**
     * Both steps reverse the test's setup: the property would otherwise point later tests at a
     * server that has been shut down.
     */
    @After
    fun tearDown() {
        System.clearProperty("ads.server")
        server.shutdown()
    }

    @Test
    fun theRowShowsTheAdAndItsTitleFollowsTheFontSize() {
        // The INTERNET permission is granted in the shadow of the application before any request
        // is made.
        shadowOf(context).grantPermissions(android.Manifest.permission.INTERNET)
        // The property is set before the registry and the retriever are initialised, so the ad
        // request goes to this server.
        System.setProperty("ads.server", server.url("/ads").toString())
        server.enqueue(MockResponse().setBody(
            """[{"adId":"a1","templateId":"infeed","title":"Spring sale","text":"Half price today","principal":"Shop"}]"""))
        DomainRegistry.init(context)
        AdRetriever.init(context)
        // The listener does nothing; the test reads the result from loadAds instead.
        AdRetriever.instance.registerAdUnits(context, listOf("article"), object : AdService.Listener {
            override fun onResponse(response: Response<AdList>) {}
        })
        // test() subscribes a TestObserver, and waitUntil polls until it has received at least one
        // value.
        val observer = AdRetriever.instance.loadAds("article", "article").test()
        waitUntil { observer.valueCount() > 0 }
        // Both single() calls fail unless the response held exactly one ad list with exactly one
        // ad in it.
        val ad = observer.values().single().body().list.single().data

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val holder = YDNViewHolder.create(LayoutInflater.from(activity), FrameLayout(activity), YDNViewHolder.LayoutType.CENTER, true)
        holder.bindData(ad, isLogin = false, forceLight = false)
        val title = holder.itemView.findViewById<TextView>(R.id.ydn_title)
        // The base size is read from resources, independent of the title's current size.
        val base = activity.resources.getDimension(R.dimen.base_body_text61)
        holder.applyFontSize(FontSizeType.EXTRA_LARGE, false)

        assertEquals("Spring sale", title.text.toString())
        assertEquals("Half price today", holder.itemView.findViewById<TextView>(R.id.ydn_details).text.toString())
        // Extra large is 1.3 times the base; a base of 16 px gives 20.8 px, and the 0.01 tolerance
        // absorbs float rounding.
        assertEquals(base * 1.3f, title.textSize, 0.01f)
        // The same setting also sets the title's line spacing multiplier to 1.1.
        assertEquals(1.1f, title.lineSpacingMultiplier, 0.001f)
    }
}
