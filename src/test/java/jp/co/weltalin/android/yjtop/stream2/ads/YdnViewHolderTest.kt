/*
 * Loads one ad from a mock server through the app's ad retriever, binds it into a feed ad row, and
 * checks the row's texts, its tap and its info icon. The server's address goes in through the
 * ads.server system property. The property and the queued answer are in place before
 * DomainRegistry and AdRetriever are initialised and the unit is registered and loaded. tearDown
 * clears the property and shuts the server down, so the next test starts without them.
 */
package jp.co.weltalin.android.yjtop.stream2.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.ads.feedback.YJFeedbackPopupActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.ads.AdService
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The feed's ad row shows the ad the ad server gives its unit, a tap on it reports that ad, its info icon opens the ad's feedback popup. */
@RunWith(RobolectricTestRunner::class)
class YdnViewHolderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One server per test instance; answers are queued on it, and it is shut down after each test.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty("ads.server")
        server.shutdown()
    }

    @Test
    fun theRowShowsTheAdItIsGiven() {
        // Grants the internet permission to the application context before any request is made.
        shadowOf(context).grantPermissions(android.Manifest.permission.INTERNET)
        System.setProperty("ads.server", server.url("/ads").toString())
        // A single ad with a popup feedback block. Its feedbackData is what makes the third
        // argument of bind below true.
        server.enqueue(MockResponse().setBody(
            """[{"adId":"a1","templateId":"infeed","title":"Spring sale","text":"Half price today","principal":"Shop",
               "feedbackData":{"type":"popup","enquete":[{"text":"興味がない","qn":1}]}}]"""))
        DomainRegistry.init(context)
        AdRetriever.init(context)
        // The listener ignores answers; the test reads the ad from the loadAds observer instead.
        AdRetriever.instance.registerAdUnits(context, listOf("feed"), object : AdService.Listener {
            override fun onResponse(response: Response<AdList>) {}
        })
        // test() subscribes a test observer. waitUntil lets the app's looper and threads run until
        // the observer has a value, and fails if the app rests first.
        val observer = AdRetriever.instance.loadAds("feed", "all").test()
        waitUntil { observer.valueCount() > 0 }
        // The single response's body holds a single ad, whose data is bound below. Either single()
        // fails if the server's answer gives more or none.
        val ad = observer.values().single().body().list.single().data

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val holder = YdnViewHolder.create(FrameLayout(activity), YdnViewHolder.LayoutType.TOP)
        var clicked: YdnAdData? = null
        holder.setClickListener(object : AdClickListener2 {
            override fun onBannerClick(data: YdnAdData) { clicked = data }
            override fun onUrlClicked(url: String) {}
            override fun onInfoClicked(data: YdnAdData) {}
            override fun onMuteClicked(data: YdnAdData, muteText: String) {}
            override fun onOptOutClicked(optoutUrl: String) {}
        })
        // The last argument is true here, since the served ad carries feedback data.
        holder.bind(ad, VisitedList.getInstance(), ad.feedbackData != null)

        val row = holder.itemView
        assertEquals("Spring sale", row.findViewById<TextView>(R.id.ydn_title).text.toString())
        assertEquals("Half price today", row.findViewById<TextView>(R.id.ydn_details).text.toString())
        assertEquals("Shop", row.findViewById<TextView>(R.id.ydn_caption).text.toString())
        // The served ad carries no rating, and the test expects the rating layout to be gone.
        assertEquals(View.GONE, row.findViewById<View>(R.id.ydn_rating_layout).visibility)
        row.performClick()
        assertSame(ad, clicked)
        row.findViewById<View>(R.id.ydn_i_icon).performClick()
        // The started activity is read from the shadow of the activity that hosts the row's
        // parent.
        assertEquals(YJFeedbackPopupActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
    }
}
