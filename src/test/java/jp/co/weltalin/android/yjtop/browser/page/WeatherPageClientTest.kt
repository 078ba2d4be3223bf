/*
 * Runs a weather page in the browser activity against a local MockWebServer, whose address is
 * passed in through the yjtop.weatherUrl system property. With one saved location, the page client
 * answers the areas link with a script that names that location's code. An area-set link while
 * logged out opens a login dialog instead. Links are fed through follow, which calls the
 * WebViewClient's shouldOverrideUrlLoading with a hand-built request.
 */
package jp.co.weltalin.android.yjtop.browser.page

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserFragment
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.BrowserOptimizedNavibarFragment
import jp.co.weltalin.android.yjtop.browser.startChecked
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.Locations
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A weather page in the browser screen: its own navibar, and its `yjtopapp://` links reach its page client. */
@RunWith(RobolectricTestRunner::class)
class WeatherPageClientTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        startChecked()
        server.start()
        // The property is set before any activity is built, so the weather URL read later points
        // at this server.
        System.setProperty("yjtop.weatherUrl", server.url("/weather/").toString())
    }

    @After
    fun tearDown() {
        // Both are undone after every test, so neither the property nor the running server carries
        // into the next one.
        System.clearProperty("yjtop.weatherUrl")
        server.shutdown()
    }

    /**
     * The request reports main frame, gesture, GET, no redirect and no headers; the returned
     * Boolean is true when the client consumed the link.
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
    fun weatherPageLinksReachItsClient() {
        // The saved location's code, 13101, is what the answer to the areas request must contain.
        DomainRegistry.getInstance().preferenceRepositories.location()
            .saveLocations(listOf(Locations.Location("13101", "千代田区", null, false)))
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val activity = Robolectric.buildActivity(BrowserActivity::class.java,
            BrowserIntents.createIntent(context, server.url("/weather/?jis=13101").toString())).setup().get()
        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView
        assertTrue(page.getContentFragment() is BrowserOptimizedNavibarFragment)

        assertTrue(follow(webView, "yjtopapp://weather/areas/get"))
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The script is also the assertion message, so a failure prints what was evaluated.
        assertTrue(script, script.contains("yjtopapp.weather.areas") && script.contains("13101"))

        // Logged out, an area chosen on the page first asks for the login.
        assertTrue(follow(webView, "yjtopapp://common/area/set?areaId=27100&name=%E5%A4%A7%E9%98%AA%E5%B8%82&address=%E5%A4%A7%E9%98%AA"))
        // The login dialog is shown through a queued transaction; idling runs it before the tag
        // lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("login_force_dialog"))
    }
}
