/*
 * Runs Home in Robolectric against a local MockWebServer and checks the follow tab from the tab
 * strip down to the screen a tap opens. The stubbed tab list puts the follow tab second. The
 * follow feed's body is read from the mutable feed field, so a test changes feed before it calls
 * openFollowTab. setUp resets shared state (the EventBus default instance, the cached follow feed
 * and the startup preferences) and points the app's API at the server. tearDown destroys the Home
 * activity kept in home and stops Koin. Tests then wait for the FollowFragment's RecyclerView and
 * inspect its article rows or its guide WebView.
 */
package jp.co.weltalin.android.yjtop.stream2.follow

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.follow.FollowScreenTest
import jp.co.weltalin.android.yjtop.follow.SearchThemeActivity
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.texts
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.SignInTestSupport
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/** Home's follow tab: the articles of the followed themes (`v1/follow/feed`) under the follow list's links; a tap opens the article. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class FollowTabTest : SignInTestSupport() {

    private val api = MockWebServer()

    /**
     * Set by openFollowTab so that tearDown can take the activity through pause, stop and destroy;
     * it stays null if a test never opens Home.
     */
    private var home: ActivityController<HomeActivity>? = null

    /** The follow feed's answer: the followed themes' articles unless a test sets another. */
    @Volatile
    private var feed = """{"ResultSet":{"@totalResultsAvailable":2,"@totalResultsReturned":2,"@firstResultPosition":1,"IsFollowing":true,
        "Result":{"Contents":[${article("a1", "Home run record")},${article("a2", "Final score", "c2")}]}}}"""

    private fun settingTab(id: String, name: String) =
        """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$name","UltId":"$id","TabVersion":2,"ErrorText":"Update the app","ErrorImageUrl":null}"""

    /**
     * contentId picks the kind of article. An empty id gives IsOptimizedContent false and an empty
     * ServiceId, so a tap opens the Url. Any other id gives true, ServiceId "s0" and that
     * ContentId, so a tap opens the article screen. For example, a2 is built with "c2" and ends up
     * as the content_id extra.
     */
    private fun article(id: String, title: String, contentId: String = "") =
        """{"Type":"article","Content":{"Id":"$id","Title":"$title","Url":"https://news.invalid/$id","UpdateTime":"0","ProvideSiteName":"Site",
           "ThumbnailUrl":"","Media":{"Type":0},"Theme":{"Id":"t1","Name":"Baseball","IsFollow":true,"Url":"https://theme.invalid/t1","ImageUrl":"https://theme.invalid/t1.png"},
           "IsOptimizedContent":${contentId.isNotEmpty()},"ServiceId":"${if (contentId.isEmpty()) "" else "s0"}","ContentId":"$contentId","ContentType":"article"}}"""

    @Before
    fun setUp() {
        // Clearing the static default instance makes the next EventBus.getDefault() build a new
        // bus, so subscribers registered by an earlier test's activity receive no events from this
        // one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        setUpServer()
        api.start()
        // Set before any activity is built, so the app's API calls reach the mock server; tearDown
        // clears it.
        System.setProperty(RemoteApi.API_URL_PROPERTY, api.url("/").toString())
        api.dispatcher = object : Dispatcher() {
            // Routes on the encoded path alone, so query parameters make no difference; any other
            // path gets a 404.
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/stream/tabs" -> MockResponse().setBody("""{"SettingTabs":[${settingTab("all", "すべて")},${settingTab("follow", "フォロー")}],"Tabs":[]}""")
                "/v1/follow/feed" -> MockResponse().setBody(feed)
                else -> MockResponse().setResponseCode(404)
            }
        }
        AgreementUtils.agree(context)
        DomainRegistry.init(context).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
        // Drops any follow feed cached under this key by an earlier test, and blockingGet waits
        // until the removal is done, so the tab shows this test's server answer.
        DomainRegistry.getInstance().diskCache.remove(CachePolicy.FOLLOW_FEED.key("1")).blockingGet()
    }

    @After
    fun tearDown() {
        // The ?. chain lets a test that never opened Home still tear down.
        home?.pause()?.stop()?.destroy()
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        api.shutdown()
        tearDownServer()
        // Clears the global Koin context so the next test's setup can start it again.
        stopKoin()
    }

    /**
     * Builds Home through setup (create, start, resume) and waits until the strip shows the follow
     * label. It then clicks the strip's second child, which is the follow tab because the stubbed
     * tab list names it second.
     */
    private fun openFollowTab(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).also { home = it }.setup().get()
        val tabs = activity.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        waitUntil { texts(tabs).contains("フォロー") }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        return activity
    }

    @Test
    fun theFollowTabListsTheFollowedThemesArticlesAndATapOpensTheArticle() {
        // The login is stored before Home is built; the logged-out test leaves this step out.
        storeLogin("user1")
        val activity = openFollowTab()

        // Assigned inside the wait's condition so the list that was found stays available for the
        // rest of the test.
        var list: RecyclerView? = null
        waitUntil {
            // The as? cast and the later == true turn "fragment not added yet" or "view is not a
            // list" into false instead of an exception.
            list = activity.supportFragmentManager.fragments.filterIsInstance<FollowFragment>().firstOrNull()?.view as? RecyclerView
            // Waits for the links header and both articles together, so every row exists before
            // any tap.
            list?.let { texts(it).containsAll(listOf("フォロー一覧", "Home run record", "Final score")) } == true
        }
        // Searches only the laid-out children, so the row must be on screen; first throws if no
        // child shows the title.
        fun row(title: String): View = (0 until list!!.childCount).map { list!!.getChildAt(it) }.first { texts(it).contains(title) }

        row("Home run record").performClick()
        // nextStartedActivity takes the next intent off Robolectric's queue of started activities,
        // so each assertion consumes the intent its own tap produced. a1 has no content id, so it
        // opens its Url.
        assertEquals("https://news.invalid/a1", shadowOf(activity).nextStartedActivity.dataString)

        row("Final score").performClick()
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        // a2 was built with contentId "c2", so it opens the article screen carrying that id.
        assertEquals("c2", article.getStringExtra("content_id"))
    }

    @Test
    fun loggedOutTheTabShowsTheGuidePageWhoseThemeSearchLinkOpensTheSearch() {
        val guide = "<p>Follow themes</p><a href='yjtopapp://searchtheme'>Find</a>"
        // With IsFollowing false, no contents and an Appeal, the tab is expected to show the
        // appeal page instead of articles.
        feed = """{"ResultSet":{"@totalResultsAvailable":0,"@totalResultsReturned":0,"@firstResultPosition":1,"IsFollowing":false,
            "Result":{"Contents":[]},"Appeal":{"Contents":"$guide"}}}"""
        val activity = openFollowTab()

        var page: WebView? = null
        waitUntil {
            val list = activity.supportFragmentManager.fragments.filterIsInstance<FollowFragment>().firstOrNull()?.view as? RecyclerView
            // The guide page is a WebView child of the list; this stays null until the list lays
            // it out.
            page = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.filterIsInstance<WebView>().firstOrNull() }
            page != null
        }
        // The appeal HTML reaches the web view unchanged as its data.
        assertEquals(guide, shadowOf(page).lastLoadDataWithBaseURL.data)

        // Calls the page's WebViewClient as if the guide's link had been followed.
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, FollowScreenTest.request("yjtopapp://searchtheme"))
        assertEquals(SearchThemeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theGuidePageRunsItsScripts() {
        feed = """{"ResultSet":{"@totalResultsAvailable":0,"@totalResultsReturned":0,"@firstResultPosition":1,"IsFollowing":false,
            "Result":{"Contents":[]},"Appeal":{"Contents":"<script>document.write('Follow')</script>"}}}"""
        val activity = openFollowTab()

        var page: WebView? = null
        waitUntil {
            val list = activity.supportFragmentManager.fragments.filterIsInstance<FollowFragment>().firstOrNull()?.view as? RecyclerView
            page = list?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.filterIsInstance<WebView>().firstOrNull() }
            page != null
        }
        // Robolectric's WebView does not run scripts, so the test checks the settings that let the
        // page run them: JavaScript and DOM storage.
        assertTrue(page!!.settings.javaScriptEnabled)
        assertTrue(page!!.settings.domStorageEnabled)
    }
}
