/*
 * Runs the reservation web screen against a mock server whose root address reaches the app through
 * a system property, with salon stored as the last service before each test. Each test opens the
 * activity through its createIntent and gets the page's JavaScript bridge by simulating a page
 * start. It then calls bridge methods as the page's script would, idling the main looper before
 * checking views or preferences. tearDown clears the property, stops the server and stops Koin, so
 * the next test's DomainRegistry.init starts fresh.
 */
package jp.co.weltalin.android.yjtop.reservation

import android.app.Application
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** The reservation web screen: its page from the reservation site (`yjtop.reservationUrl`) and the page's commands. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ReservationActivityTest {

    private val server = MockWebServer()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun setUp() {
        server.start()
        System.setProperty("yjtop.reservationUrl", server.url("/").toString())
        // The stored service decides the start page when no link is given: with salon stored,
        // open(null) loads the server's /salon path, as the first test checks.
        DomainRegistry.init(app).preferenceRepositories.lifetool().setService("salon")
    }

    @After
    fun tearDown() {
        System.clearProperty("yjtop.reservationUrl")
        server.shutdown()
        stopKoin()
    }

    private fun open(url: String?) =
        Robolectric.buildActivity(ReservationActivity::class.java, ReservationActivity.createIntent(app, url)).setup().get()

    private fun webView(activity: ReservationActivity) = activity.findViewById<WebView>(R.id.lifetool_reservation_web_view)

    /** The bridge the page's script calls, present once a page of the reservation site has started. */
    private fun bridge(webView: WebView, url: String): ReservationFragment.JsObj {
        // The bridge is looked up after this call, so the simulated start must come first.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        return shadowOf(webView).getJavascriptInterface("YJT_LifetoolReservation") as ReservationFragment.JsObj
    }

    @Test
    fun opensTheLastServicesPageAndThePageSetsTheTitle() {
        val activity = open(null)
        val webView = webView(activity)
        val page = server.url("/salon").toString()
        assertEquals(page, shadowOf(webView).lastLoadedUrl)

        val js = bridge(webView, page)
        // Finishing the page swaps the loading indicator for the web view.
        shadowOf(webView).webViewClient.onPageFinished(webView, page)
        assertEquals(View.VISIBLE, webView.visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lifetool_reservation_web_loading).visibility)

        js.setActionBarTitle("美容室の予約")
        // The page can overwrite the stored service: clinic replaces the salon set in setUp.
        js.setLastService("clinic")
        shadowOf(Looper.getMainLooper()).idle()
        val header = activity.actionBar!!.customView as ReservationHeaderView
        assertEquals("美容室の予約", header.findViewById<TextView>(R.id.action_bar_title).text.toString())
        assertEquals("clinic", DomainRegistry.getInstance().preferenceRepositories.lifetool().getService())
    }

    @Test
    fun aScreenOpenedByALinkClosesBackToHomeOnceThePageShowsTheCloseButton() {
        val link = server.url("/shop/1").toString()
        val activity = open(link)
        val webView = webView(activity)
        assertEquals(link, shadowOf(webView).lastLoadedUrl)
        val js = bridge(webView, link)
        val close = activity.findViewById<View>(R.id.lifetool_reservation_close)

        // With the close button hidden and the back key disabled, neither the close click nor the
        // back press below may finish the screen.
        js.hideActionBarCloseButton()
        js.disableNavigationBarBackKey()
        shadowOf(Looper.getMainLooper()).idle()
        close.performClick()
        activity.onBackPressed()
        assertFalse(activity.isFinishing)

        js.showActionBarCloseButton()
        shadowOf(Looper.getMainLooper()).idle()
        close.performClick()
        // Because this screen was opened with a link, closing it also starts the home screen,
        // checked next.
        assertTrue(activity.isFinishing)
        val started = shadowOf(app).nextStartedActivity
        assertNotNull(started)
        assertEquals(HomeActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun thePagesLoginAsksTheAppsLoginAndGetsItsResult() {
        val activity = open(null)
        val webView = webView(activity)
        bridge(webView, server.url("/salon").toString()).login()

        val login = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(login)
        // A cancelled login makes the screen report status 0 to the page by loading a javascript:
        // URL that calls the bridge's receiveLoginStatus.
        shadowOf(activity).receiveResult(login.intent, android.app.Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:YJT_LifetoolReservation.receiveLoginStatus(0)", shadowOf(webView).lastLoadedUrl)
    }
}
