package jp.co.weltalin.android.yjtop.stream2.news

import android.net.Uri
import android.os.Looper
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
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.home.view.HomeSwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import org.greenrobot.eventbus.EventBus
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.search.SearchActivity
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The topics tab of the home: the news page served by the news server, shown in its web view (the error, then a refresh); its search box and article links open the app's screens; Home pulls to refresh it only from its top. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class NewsTabTest {

    @get:Rule
    val api = ApiServerRule()
    @Volatile private var newsStatus = 200

    private fun settingTab(id: String, name: String) =
        """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$name","UltId":"u_$id","TabVersion":1,"ErrorText":null,"ErrorImageUrl":null}"""

    @Before
    fun setUp() {
        api.server.dispatcher = object : Dispatcher() {
            // Only /news/top is the page; every other request, whatever its path, gets the tab
            // list JSON.
            override fun dispatch(request: RecordedRequest) = if (request.path == "/news/top") {
                MockResponse().setResponseCode(newsStatus).setBody("<html><body>今日のニュース</body></html>")
            } else MockResponse().setBody(
                """{"SettingTabs":[${settingTab("all", "すべて")},${settingTab("topics", "トピックス")}],"Tabs":[]}"""
            )
        }
        // Set before Home is built so the tab loads the page from the mock server; tearDown clears
        // it.
        System.setProperty(AppUrls.NEWS_URL_PROPERTY, api.server.url("/news/top").toString())
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
    }

    @After
    fun tearDown() {
        System.clearProperty(AppUrls.NEWS_URL_PROPERTY)
        stopKoin()
    }

    /**
     * Returns the client's answer to shouldOverrideUrlLoading, where true means the app handled
     * the URL and the web view does not load it. The request describes a user's tap on a
     * main-frame GET link.
     */
    private fun tap(webView: WebView, url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    })

    /**
     * Waits for the topics label and clicks the strip's second child. It then waits until the
     * NewsFragment's view holds news_web_view, which the tests need before they can tap it.
     */
    private fun openTopicsTab(): Pair<HomeActivity, WebView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        waitUntil { texts(tabs).contains("トピックス") }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        var webView: WebView? = null
        waitUntil {
            webView = home.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().firstOrNull()?.view?.findViewById(R.id.news_web_view)
            webView != null
        }
        return home to webView!!
    }

    @Test
    fun aFailedPageShowsTheErrorAndPullToRefreshLoadsItAgain() {
        newsStatus = 500
        val (home, webView) = openTopicsTab()
        val error = home.findViewById<View>(R.id.news_error)
        // With the page answering 500, the tab shows its error view.
        waitUntil { error.isShown }

        newsStatus = 200
        // Posting a RefreshEvent on the default bus stands in for Home's pull to refresh; the page
        // is requested again and this time gets 200.
        EventBus.getDefault().post(RefreshEvent())
        // The page reaches the web view through loadDataWithBaseURL, so its body shows up as that
        // call's data.
        waitUntil { shadowOf(webView).lastLoadDataWithBaseURL?.data?.contains("今日のニュース") == true }
    }

    @Test
    fun aFailedPageShowsTheErrorWithoutTheSpinner() {
        newsStatus = 500
        val (home, _) = openTopicsTab()
        waitUntil { home.findViewById<View>(R.id.news_error).isShown }
        // The error view replaces the spinner rather than showing next to it.
        assertFalse(home.findViewById<View>(R.id.news_progress).isShown)
    }

    @Test
    fun theHomePullsToRefreshTheShownPageOnlyFromItsTop() {
        val (home, webView) = openTopicsTab()
        waitUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        // The loaded signal marks the page as shown; only then is the swipe's blocking checked.
        tap(webView, "yjand://pageloaded")
        val swipe = home.findViewById<HomeSwipeRefreshLayout>(R.id.home_swipe_refresh)
        // At the page's top, Home's pull to refresh is allowed.
        assertFalse(swipe.isRefreshBlocked)

        // Once the web view is scrolled down 2000, Home blocks its pull to refresh.
        webView.scrollTo(0, 2000)
        assertTrue(swipe.isRefreshBlocked)

        // Collapses the app bar without animation; idling the main looper runs the pending work
        // before scroll_to_top is clicked.
        home.findViewById<AppBarLayout>(R.id.home_app_bar).setExpanded(false, false)
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.scroll_to_top).performClick()
        // scroll_to_top brings the web view back to its top, where pulling is allowed again.
        assertEquals(0, webView.scrollY)
    }

    @Test
    fun theTopicsTabShowsTheNewsPageAndItsArticleLinkOpensTheArticle() {
        val (home, shown) = openTopicsTab()
        waitUntil { shadowOf(shown).lastLoadDataWithBaseURL?.data?.contains("今日のニュース") == true }

        // the page says it has loaded: the web view is shown
        assertTrue(tap(shown, "yjand://pageloaded"))
        // Tests the web view's visibility after the loaded signal.
        assertTrue(shown.isShown)

        // the page's search box opens the search screen
        assertTrue(tap(shown, "yjand://search"))
        assertEquals(SearchActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // an article link opens the article screen
        assertTrue(tap(shown, "yjand://article?serviceId=news1&contentId=c42&url=https%3A%2F%2Fexample.com%2Fa"))
        // The article link's query carries serviceId, contentId and an encoded url; the started
        // screen receives the contentId, c42, as content_id.
        val started = shadowOf(home).nextStartedActivity
        assertEquals("jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity", started.component!!.className)
        assertEquals("c42", started.getStringExtra("content_id"))
    }
}
