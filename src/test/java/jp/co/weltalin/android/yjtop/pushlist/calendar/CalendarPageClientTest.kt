/*
 * Starts the browser screen from a reminder's intent and drives the calendar page's app links
 * through the web view's client, with the calendar address pointed at a local mock server. The
 * test first checks that the loaded page path is built from the reminder's folder and event. It
 * then hands the page's custom-scheme links straight to the client through follow and checks their
 * effects. The modified link sets the calendar preference's refresh flag and gives the caller
 * result code 1. After the back link asks for closing, a back press finishes the screen.
 */
package jp.co.weltalin.android.yjtop.pushlist.calendar

import android.app.Activity
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import java.util.Date
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.startChecked
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.CalendarReminder
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A reminder's tap opens the calendar page in the browser screen, whose `yjtopapp://calendar/` links reach its client. */
@RunWith(RobolectricTestRunner::class)
class CalendarPageClientTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        startChecked()
        server.start()
        // Set before any screen is built, so the reminder's page is loaded from the mock server;
        // tearDown clears it so no later test sees this address.
        System.setProperty("yjtop.calendarUrl", server.url("/").toString())
    }

    @After
    fun tearDown() {
        System.clearProperty("yjtop.calendarUrl")
        server.shutdown()
    }

    /**
     * Calls the client's URL override directly with a minimal main-frame GET request, as a tap on
     * a link in the page would. The returned Boolean tells whether the client took the link itself
     * instead of letting the web view load it.
     */
    private fun follow(webView: WebView, url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun calendarPageLinksReachItsClient() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The second and first arguments become the folder and event segments of the page path
        // checked below: 3 and ev1 give /folder/3/event/ev1.
        val reminder = CalendarReminder("ev1", 3, null, "会議", Date(), false, false, true, 10)
        val activity = Robolectric.buildActivity(BrowserActivity::class.java,
            CalendarPageClient.createReminderIntent(context, reminder)).setup().get()
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        assertEquals("/folder/3/event/ev1", Uri.parse(webView.url).path)

        // The page says the calendar changed: the notifications are read again, and the caller is told.
        assertTrue(follow(webView, "yjtopapp://calendar/modified"))
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.calendarPreference.isRefreshRequired())
        // The caller sees result code 1 once the page has reported a change.
        assertEquals(1, shadowOf(activity).resultCode)

        // Back with the page's close asked for closes the screen.
        assertTrue(follow(webView, "yjtopapp://calendar/back?shouldClose=1"))
        // This back press finishes the screen only because the previous link asked for closing.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
