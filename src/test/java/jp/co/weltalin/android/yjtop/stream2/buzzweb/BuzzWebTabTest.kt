/*
 * Opens HomeActivity under Robolectric against a mock API server. The server answers /buzz with a
 * small HTML page and every other path with a tab list whose second tab has the id buzz. Setup
 * points the buzz URL system property at the mock server, marks the agreement and startup checks
 * as done, and clears the dialog flag. Teardown clears the property and stops Koin, so the next
 * test can start the app again. Each test waits for the tab strip to show the buzz name, taps the
 * second tab, then polls for the BuzzWebFragment's web view to inspect what it loaded and how it
 * handles links.
 */
package jp.co.weltalin.android.yjtop.stream2.buzzweb

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.stream2.texts

/** The buzz tab of the home: the buzz page from its server in a web view; an article link opens the article screen. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class BuzzWebTabTest {

    /**
     * The rule owns the mock server whose URL setUp hands to the dispatcher and to the buzz
     * property.
     */
    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        // Routes by path only, so the tab list request gets the tab JSON whatever its path is. The
        // tap on the second tab later depends on the buzz tab being second in that list.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.path == "/buzz") "<html><body>話題のまとめ</body></html>"
                else """{"SettingTabs":[{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"all","Name":"すべて","UltId":"u_all","TabVersion":1,"ErrorText":null,"ErrorImageUrl":null},{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"buzz","Name":"バズ","UltId":"u_buzz","TabVersion":1,"ErrorText":null,"ErrorImageUrl":null}],"Tabs":[]}"""
            )
        }
        // Set in setUp, before any test builds the home, so the tab fetches its page from the mock
        // server.
        System.setProperty(AppUrls.BUZZ_URL_PROPERTY, api.server.url("/buzz").toString())
        // Marks the terms as agreed and startup as checked in preferences. DomainRegistry.init has
        // to run here before getInstance is used on the next line.
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
    }

    @After
    fun tearDown() {
        System.clearProperty(AppUrls.BUZZ_URL_PROPERTY)
        // Koin is started when the app starts, so it has to be stopped or the next test's start
        // would fail.
        stopKoin()
    }

    @Test
    fun theBuzzTabShowsTheBuzzPageAndOpensItsArticles() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        // The tab names arrive from the server asynchronously. Once the name shows, child 0 of the
        // strip is the tab container and its child 1 is the buzz tab.
        waitUntil { texts(tabs).contains("バズ") }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()

        // Kept outside the poll so the found view can be used after the wait.
        var webView: WebView? = null
        // The fragment exists only after the tab switch. The page counts as loaded once the shadow
        // records a loadDataWithBaseURL call whose data holds the mock body, which means the HTML
        // is fetched first and then handed to the web view as data.
        waitUntil {
            webView = home.supportFragmentManager.fragments.filterIsInstance<BuzzWebFragment>().firstOrNull()?.view?.findViewById(R.id.buzz_web_view)
            webView?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }?.contains("話題のまとめ") == true
        }

        // An app-scheme article link whose contentId should reach the article screen.
        val link = "yjand://article?serviceId=buzz1&contentId=c7"
        // Calls the view's client directly with a hand-built request. True means the client
        // handles the link itself instead of letting the web view load it.
        assertTrue(shadowOf(webView!!).webViewClient.shouldOverrideUrlLoading(webView!!, object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders(): Map<String, String> = emptyMap()
        }))
        // Takes the intent that the client started from the home activity.
        val started = shadowOf(home).nextStartedActivity
        assertEquals("jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity", started.component!!.className)
        // The contentId value from the link, c7, has to come through as the content_id extra.
        assertEquals("c7", started.getStringExtra("content_id"))
    }

    @Test
    fun theBuzzPageShowsItsSkeletonNotTheErrorWhileItLoads() {
        // Same steps as the first test, up to the tab tap.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        waitUntil { texts(tabs).contains("バズ") }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()

        var page: View? = null
        waitUntil {
            page = home.supportFragmentManager.fragments.filterIsInstance<BuzzWebFragment>().firstOrNull()?.view
            // Stops at the first loadDataWithBaseURL call, whatever data it carries.
            page?.findViewById<WebView>(R.id.buzz_web_view)?.let { shadowOf(it).lastLoadDataWithBaseURL } != null
        }
        // Right after the page data is handed over, the skeleton still shows and the error view
        // stays hidden.
        assertEquals(View.VISIBLE, page!!.findViewById<View>(R.id.buzz_web_skeleton).visibility)
        assertEquals(View.GONE, page!!.findViewById<View>(R.id.buzz_web_error).visibility)
    }
}
