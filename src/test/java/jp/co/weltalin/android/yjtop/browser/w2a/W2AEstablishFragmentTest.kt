/*
 * Checks the web-to-app balloon on a browser page opened with EXTRA_IS_FROM_W2A_PROMOTION_TARGET.
 * ApiServerRule supplies a mock API server whose dispatcher answers only the balloon position,
 * with one entry. The test waits for that entry's text in the balloon's Compose tree and taps it.
 * It then expects the current tab to load the entry's URL, the text to disappear, and the browser
 * preferences to record the balloon as closed.
 */
package jp.co.weltalin.android.yjtop.browser.w2a

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserFragment
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.startChecked
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/** The web-to-app balloon on the browser page opened from a promotion: the served balloon shows, its tap opens its page. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class W2AEstablishFragmentTest {
    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        startChecked()
        // Any request without this position gets 404, so only the balloon feed returns content.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.requestUrl?.queryParameter("positions") != "yjapp_w2a_blnv2_sp_and") MockResponse().setResponseCode(404)
                else MockResponse().setBody(
                    """{"feed":{"totalResults":1,"startIndex":1,"itemsPerPage":1,"entry":[{"position":"yjapp_w2a_blnv2_sp_and","scenarioId":1,
                       "offerId":2,"aggregateId":3,"contents":[{"Id":"w${System.nanoTime()}","Text":"Get the app","Url":"https://w2a.example/app","ViewCounts":3}]}]}}"""
                )
        }
    }

    @Test
    fun servedBalloonShowsAndItsTapOpensItsPage() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val intent = BrowserIntents.createIntent(context, "https://news.portal.example/articles/w2a")
            .putExtra("EXTRA_IS_FROM_W2A_PROMOTION_TARGET", true)
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        // The balloon fragment is a child of the browser page under this tag; it must already
        // exist after setup, or the !! throws.
        val balloon = page.childFragmentManager.findFragmentByTag("w2a_establish_fragment")!!.requireView()

        // The balloon's content arrives from the server after setup, so the test waits for its
        // text before clicking.
        waitUntil { "Get the app" in ComposeNodes.texts(balloon) }
        assertTrue(ComposeNodes.click(balloon, "Get the app"))
        shadowOf(Looper.getMainLooper()).idle()

        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        // The tap loads the entry's Url into the current tab rather than starting another
        // activity.
        assertEquals("https://w2a.example/app", shadowOf(webView).lastLoadedUrl)
        assertFalse("Get the app" in ComposeNodes.texts(balloon))
        // The closed flag is stored in the browser preferences, and the balloon text is gone from
        // the view.
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.browser().isPromoBalloonClosed())
    }
}
