/*
 * Runs the whole HomeActivity against a single MockWebServer. Requests under /ads get the JSON
 * held in ads, and every other request, including logs, gets an empty object. The brand panel unit
 * property is set once for the class. setUp resets the EventBus default, grants INTERNET, points
 * ads and logs at the server, and marks agreement, startup and the boot dialog as done, so home
 * opens directly. Each test sets ads before openHome waits for a slot to be shown, then checks
 * which of the four slots is visible, where a tap leads and which click log follows.
 */
package jp.co.weltalin.android.yjtop.ads.ui.fragment

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.YJAApplication
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import jp.co.weltalin.android.yjtop.video.VideoPlayerView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/**
 * Home's brand panel shows the ad server's ad of its unit (the setting ads.brandPanelAdUnitId) in the slot made for it
 * (below the login panel): an image in its image slot, a video playing in its video slot; a tap opens the ad's page
 * and logs the tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class BrandPanelAdTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun brandPanelAdUnit() {
            System.setProperty(YJAApplication.BRAND_PANEL_AD_UNIT_PROPERTY, "brandpanel")
        }

        @JvmStatic
        @AfterClass
        fun clearBrandPanelAdUnit() {
            System.clearProperty(YJAApplication.BRAND_PANEL_AD_UNIT_PROPERTY)
        }
    }

    private val server = MockWebServer()
    /**
     * An empty list by default, so a test that does not set it gets no ad.
     */
    private var ads = "[]"
    /**
     * Nullable because tearDown also runs when openHome was never reached or failed.
     */
    private var home: ActivityController<HomeActivity>? = null

    @Before
    fun setUp() {
        // Clears the EventBus singleton through reflection, so each test gets a fresh default bus
        // without subscribers left by a previous test's activity.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET)
        // A dispatcher is used instead of queued responses because home makes an unknown number of
        // requests, in no fixed order.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody(if (request.path!!.startsWith("/ads")) ads else "{}")
        }
        System.setProperty("ads.server", server.url("/ads").toString())
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, server.url("/log/").toString())
        // Agreement, startup check and boot dialog are settled beforehand, so nothing is shown
        // over home when it starts.
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.getInstance().preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
    }

    @After
    fun tearDown() {
        // Ends the activity's lifecycle so it does not outlive the test. stopKoin lets the next
        // test's application start Koin again.
        home?.pause()?.stop()?.destroy()
        System.clearProperty("ads.server")
        System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        server.shutdown()
        stopKoin()
    }

    /**
     * Defaults to the image slot. The video test passes the video slot instead, since the image
     * slot stays hidden there.
     */
    private fun openHome(slot: Int = R.id.brand_panel_ad): View {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val pane = home!!.get().findViewById<View>(R.id.home_pane_brand_panel)
        // Drives pending work until the expected slot is shown, so the ad response has been
        // handled before the assertions run.
        runUntilRest { pane.findViewById<View>(slot).isShown }
        return pane
    }

    /**
     * The sequence ends at the first null from nextRequest and is capped at 500 requests. Only
     * premium-section click logs are kept.
     */
    private fun clickLogs() = generateSequence { server.nextRequest() }.map { it.path!! }.take(500)
        .filter { it.startsWith("/log/click") && "sec=prem" in it }

    @Test
    fun theServedAdShowsInItsSlotAndItsTapOpensItsPage() {
        ads = """[{"adId":"b1","templateId":"premium","imageUrl":"https://img.example/b1.png","lpUrl":"https://brand.example/lp"}]"""
        val pane = openHome()

        // Order of the flags: image, video, survey, carousel. Only the image slot shows for the
        // premium template.
        assertEquals(listOf(true, false, false, false), listOf(
            R.id.brand_panel_ad, R.id.auto_play_ad_view, R.id.in_banner_survey_ad_view, R.id.carousel_ad_view
        ).map { pane.findViewById<View>(it).isShown })
        // Logged out, the login panel shows above it: the panel keeps its space under the login panel.
        assertTrue(pane.findViewById<View>(R.id.brand_panel_ad_content).isShown)
        pane.findViewById<View>(R.id.brand_panel_ad).performClick()
        // The tap starts an activity whose data is the ad's landing page URL.
        assertEquals("https://brand.example/lp", shadowOf(home!!.get()).nextStartedActivity.dataString)
        // The login panel above sends many view logs: the click may come after them.
        assertTrue(clickLogs().any { "type=img" in it })
    }

    @Test
    fun aServedVideoAdPlaysInTheVideoSlotAndItsTapOpensItsPage() {
        ads = """[{"adId":"v1","templateId":"premium_video","videoUrl":"https://movie.example/v1.m3u8","lpUrl":"https://brand.example/video"}]"""
        val pane = openHome(R.id.auto_play_ad_view)

        // The premium_video template shows only the video slot.
        assertEquals(listOf(false, true, false, false), listOf(
            R.id.brand_panel_ad, R.id.auto_play_ad_view, R.id.in_banner_survey_ad_view, R.id.carousel_ad_view
        ).map { pane.findViewById<View>(it).isShown })
        val video = pane.findViewById<VideoPlayerView>(R.id.auto_play_ad_view)
        // The player is attached, so the video is set up to play in the slot.
        assertTrue(video.isAttached)
        video.performClick()
        assertEquals("https://brand.example/video", shadowOf(home!!.get()).nextStartedActivity.dataString)
        assertTrue(clickLogs().any { "type=mov" in it })
    }

    @Test
    fun noAdLeavesThePanelHidden() {
        val pane = openHome()
        // The all tab asks for its in-feed ads too, in no fixed order with the panel's.
        assertTrue(generateSequence { server.nextRequest() }
            .map { it.path!!.substringBefore('&') }.any { it == "/ads?adUnitId=brandpanel" })
        // Lets the empty answer be handled on the main thread before the panel's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, pane.findViewById<View>(R.id.brand_panel_ad).isShown)
    }
}
