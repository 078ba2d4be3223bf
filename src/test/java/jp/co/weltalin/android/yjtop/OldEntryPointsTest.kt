/*
 * Drives the older entry activities (launcher, widget, search key and link) under Robolectric. For
 * each one it checks which activity the entry forwards to and which count intents reach the count
 * service. Each step builds an entry activity with started(), reads the next activity that
 * activity launched, then calls counts() to drain the background looper and collect the service
 * intents queued since the last call. The first test depends on call order: once the widget start
 * has sent the install count, the search key's start reports only the start. The third test points
 * the count service at a MockWebServer through a system property and runs each queued intent by
 * hand.
 */
package jp.co.weltalin.android.yjtop

import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.service.YJASrdService
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog

/** The older generations' entry points and the count service they report their start through. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OldEntryPointsTest {

    /**
     * The application whose shadow keeps the queue of started services that counts() reads.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * One preference helper shared by every test, so each test sets the flags it depends on rather
     * than relying on defaults.
     */
    private val pref = YJASharedPreferencesHelper.getInstance()

    /** Runs the reports handed to the background thread; the counts the service was asked to send. */
    private fun counts(): List<Intent> {
        // Idling the background looper first runs the reports posted there, so their startService
        // calls are queued before the queue is read.
        shadowOf(YJABackgroundHandler.getLooper()).idle()
        // generateSequence stops at the first null, that is, when the started-service queue is
        // empty. Each read also removes the intent from the queue, so a call returns only what was
        // started since the previous call.
        return generateSequence { shadowOf(app).nextStartedService }
            .filter { it.component?.className == YJASrdService::class.java.name }.toList()
    }

    /**
     * setup() runs the activity through create, start and resume, so the entry activity has
     * already forwarded its intent when its shadow is asked for the next started activity.
     */
    private fun <T : android.app.Activity> started(type: Class<T>, intent: Intent): Intent =
        shadowOf(Robolectric.buildActivity(type, intent).setup().get()).nextStartedActivity

    @Test
    fun theLauncherWidgetAndSearchKeyOpenHomeAndReportTheStartTheInstallOnce() {
        // Clears the install flag, so an install count is due again in this test whatever earlier
        // tests left behind.
        pref.setSrdInst(false)
        // Discards counts queued before this test, for example by the application's start, so the
        // assertions below see only this test's starts.
        counts()
        val home = started(YJTopActivity::class.java,
            Intent(Intent.ACTION_VIEW).putExtra("EXTRA_URL", "http://a.example/").putExtra("topics_notify_type", 3))
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals("http://a.example/", home.getStringExtra("EXTRA_URL"))
        // This start carries a topics notify type and reports one start count with an extra
        // suffix. No install count comes with it, although the flag was cleared.
        assertEquals(listOf("http://srd.yahoo.jp/yja/yj_app/android/start*10_1_13&tpa"), counts().map { it.dataString })

        val fromWidget = started(YJTopWidgetActivity::class.java, Intent().putExtra("EXTRA_SECTIONID", 20).putExtra("EXTRA_POSITION", 2))
        assertEquals(HomeActivity::class.java.name, fromWidget.component?.className)
        assertEquals(20, fromWidget.getIntExtra("EXTRA_SECTIONID", 0))
        assertEquals(2, fromWidget.getIntExtra("EXTRA_POSITION", 0))
        // The widget's start sends the install count first, then a plain start count with no
        // suffix.
        assertEquals(
            listOf("http://srd.yahoo.jp/yja/tab/android/inst", "http://srd.yahoo.jp/yja/yj_app/android/start*10_1_13"),
            counts().map { it.dataString })

        // The install was reported: the search key's start reports only the start.
        val fromSearchKey = started(YJTopSearchLongPressActivity::class.java, Intent("android.intent.action.SEARCH_LONG_PRESS"))
        assertEquals(HomeActivity::class.java.name, fromSearchKey.component?.className)
        assertEquals("android.intent.action.SEARCH_LONG_PRESS", fromSearchKey.action)
        assertEquals(listOf("http://srd.yahoo.jp/yja/yj_app/android/start*10_1_13"), counts().map { it.dataString })
    }

    @Test
    fun aLinkOpensInTheBrowserAndAWidgetsGoogleSearchGoesToYahooSearchOnceChosen() {
        // Both choices are cleared so that the launcher widget's search asks again instead of
        // taking a stored answer.
        pref.setSearchChangeYahoo(false)
        pref.setSearchChangeYahooIsOptin(false)
        val link = started(YJTopBrowserActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/x")))
        assertEquals(BrowserActivity::class.java.name, link.component?.className)
        assertEquals("http://a.example/x", link.dataString)

        // The first Google search from the launcher's widget asks; OK opens Yahoo search and is kept.
        val google = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.co.jp/search?q=abc&source=android-launcher-widget"))
        // The activity is kept because the dialog's OK button starts the next activity from it,
        // and that start is read from this activity's shadow.
        val asking = Robolectric.buildActivity(YJTopBrowserActivity::class.java, google).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main thread before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The search word moves from the Google query parameter q to the parameter p of the page
        // that opens.
        assertEquals("abc", shadowOf(asking).nextStartedActivity.data?.getQueryParameter("p"))
        assertTrue(pref.searchChangeYahoo)
        // With the choice now stored, the same intent goes straight to the browser on the search
        // host, with no dialog.
        val next = started(YJTopBrowserActivity::class.java, google)
        assertEquals(BrowserActivity::class.java.name, next.component?.className)
        assertEquals("search.weltalin.co.jp", next.data?.host)
    }

    @Test
    fun countsGoToTheCountServerWithTheCookieWhereTheyAskForIt() {
        val server = MockWebServer()
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())
        // Redirects the count service's base URL to the mock server. The finally block clears it,
        // so other tests use the service's own default.
        System.setProperty(YJASrdService.SRD_URL_PROPERTY, server.url("/").toString())
        try {
            // Only the refresh count carries this cookie; the menu count is expected to go out
            // without a Cookie header.
            CookieManager.getInstance().setCookie("weltalin.co.jp", "Y=v&l=1")
            // Drains earlier service intents so the loop below runs only the two queued next.
            counts()
            // These calls only queue service intents; nothing reaches the server until each intent
            // is handled below.
            YJASrdService.sendSrdMenu("open")
            YJASrdService.sendRdsigHomeRefresh()
            for (count in counts()) {
                // Robolectric does not run an IntentService on its own. handleIntent runs it
                // synchronously, so the requests reach the server in queue order: menu first, then
                // refresh.
                Robolectric.buildIntentService(YJASrdService::class.java, count).create().handleIntent()
            }
            // takeRequest blocks until the next request arrives and returns requests in the order
            // they came, which matches the two enqueued responses.
            val plain = server.takeRequest()
            assertEquals("/yja/yj_app/android/pmenu*open", plain.path)
            assertEquals(null, plain.getHeader("Cookie"))
            val withCookie = server.takeRequest()
            assertEquals("/tablet/app/android/yjapp/top/refresh/RV=1/RU=aHR0cDovL2kueWltZy5qcC9pL3NwYWNlLmdpZg--", withCookie.path)
            assertEquals("Y=v&l=1", withCookie.getHeader("Cookie"))
        } finally {
            // Clearing the property and shutting the server down in finally keeps a failed
            // assertion from leaking the redirect into other tests.
            System.clearProperty(YJASrdService.SRD_URL_PROPERTY)
            server.shutdown()
        }
    }
}
