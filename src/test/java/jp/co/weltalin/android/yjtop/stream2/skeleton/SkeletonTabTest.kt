/*
 * Runs Home against a MockWebServer whose dispatcher answers the tab list, the flag, the skeleton
 * page and the second-level links, and records any request under /log/. openSkeletonTab builds
 * Home, taps the tab the flag adds, and waits until the SkeletonFragment's WebView has loaded the
 * served HTML; each test then drives that page or the list around it. The flag's skeleton list is
 * a volatile field read at each flag request, so a test can change what later refreshes return.
 * tearDown closes Home and stops Koin so state does not cross into the next test.
 */
package jp.co.weltalin.android.yjtop.stream2.skeleton

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.follow.ThemeDetailActivity
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.kisekae.KisekaeSettings
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.texts
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.toplink.TopLinkView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.CopyOnWriteArrayList

/** A skeleton tab of the flag's list: Home shows it after the tab it names, its page the served HTML. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SkeletonTabTest {

    /**
     * Supplies api.server; the dispatcher set in setUp answers every request of the test in place
     * of a queue.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Set by openSkeletonTab and closed in tearDown; tests use this controller for pause and
     * resume.
     */
    private var home: ActivityController<HomeActivity>? = null

    /** The flag's skeleton tabs. */
    @Volatile private var skeletonTabs = """[{"Id":"st_sklt_festival","Title":"お祭り","ContentsUrl":"%s","CacheTime":600,"PrevPosition":"all"}]"""

    /** What the log server was sent. */
    private val logs = CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        // Clears EventBus's static default instance so getDefault builds a new bus, and
        // subscribers left by an earlier test's activities receive nothing here.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Built here: server.url() inside dispatch would wait for the server's lock, which shutdown holds.
        val festival = api.server.url("/skeleton/festival")
        api.server.dispatcher = object : Dispatcher() {
            // Routes on the encoded path. The flag body substitutes the festival URL for %s, so
            // ContentsUrl points at the served page. Any other path gets 404, and /log/ paths are
            // recorded on the way.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/v1/stream/tabs" -> MockResponse().setBody(
                    """{"SettingTabs":[{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"all","Name":"すべて","UltId":"u_all","TabVersion":1,"ErrorText":null,"ErrorImageUrl":null}],"Tabs":[]}"""
                )
                "/v1/flag" -> MockResponse().setBody(
                    """{"DeviceControl":{"IsEmergency":false,"LoginAppealEnabled":false,"ReviewPromotionEnabled":false,"InactiveBadgeInterval":0,"StopForceSkin":false,
                       "SkeletonTabs":${skeletonTabs.format(festival)}}}"""
                )
                "/skeleton/festival" -> MockResponse().setBody("<html><body>Summer festival guide</body></html>")
                "/v1/toplink/second" -> MockResponse().setBody(
                    """{"ResultSet":{"Result":{"ToplinkSecond_v2":[{"Category":"st_sklt_festival",
                       "Link":[{"Title":"Festival map","Url":"https://festival.invalid/map","Level":"info","Id":"f1","Type":"0"}]}]}}}"""
                )
                else -> MockResponse().setResponseCode(404).also { if (request.path!!.startsWith("/log/")) logs += request.path!! }
            }
        }
        // Stores the agreement, a checked startup and no pending dialog before Home is built, so
        // each test opens Home from the same stored state.
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
    }

    @After
    fun tearDown() {
        // Null when no test built Home; otherwise the controller runs pause, stop and destroy in
        // that order.
        home?.pause()?.stop()?.destroy()
        // Stops the global Koin context, so the next test's setup starts without it.
        stopKoin()
    }

    private fun openSkeletonTab(): Pair<HomeActivity, WebView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { this.home = it }.get()
        val tabs = home.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        // The tab title comes from the flag. Its PrevPosition "all" places it after the all tab,
        // so on the strip it is child 1, which is clicked next.
        waitUntil { texts(tabs).contains("お祭り") }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        var page: WebView? = null
        // Polls until the SkeletonFragment's view holds a WebView whose last loadDataWithBaseURL
        // call carries the served body, which is why page is non-null at the return.
        waitUntil {
            val list = home.supportFragmentManager.fragments.filterIsInstance<SkeletonFragment>().firstOrNull()?.view as? ViewGroup
            page = list?.let { (0 until it.childCount).map(it::getChildAt).filterIsInstance<WebView>().firstOrNull() }
            page?.let { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Summer festival guide") } == true
        }
        return home to page!!
    }

    @Test
    fun theFlagsSkeletonTabFollowsItsTabAndShowsItsServedPage() {
        val (_, page) = openSkeletonTab()
        // The served HTML is loaded with the flag's ContentsUrl as its base URL, so relative links
        // in it resolve against the mock server.
        assertEquals(api.server.url("/skeleton/festival").toString(), shadowOf(page).lastLoadDataWithBaseURL.baseUrl)
    }

    /**
     * Calls the WebView client's shouldOverrideUrlLoading directly with a main-frame GET made with
     * a gesture, as a link tap would, and returns its Boolean.
     */
    private fun tap(page: WebView, url: String) = shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun thePagesLinksOpenTheArticleScreenTheAppsFallbackPageAThemeOrTheBrowser() {
        val (home, page) = openSkeletonTab()

        // The article link starts ArticleDetailActivity with the contentId parameter as its
        // content_id extra.
        tap(page, "yjand://article?serviceId=news&contentId=c7&url=https%3A%2F%2Fnews.invalid%2Fc7")
        val article = shadowOf(home).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        assertEquals("c7", article.getStringExtra("content_id"))

        // no app handles the scheme: its fallback page opens in the browser
        shadowOf(home.application).checkActivities(true)
        tap(page, "yjand://app?scheme=festivalapp%3A%2F%2Fopen&fallbackUrl=https%3A%2F%2Ffestival.invalid%2Fapp")
        assertEquals("https://festival.invalid/app", shadowOf(home).nextStartedActivity.dataString)

        // A themedetail link starts ThemeDetailActivity.
        tap(page, "yjand://themedetail?themeId=t3")
        val theme = shadowOf(home).nextStartedActivity
        assertEquals(ThemeDetailActivity::class.java.name, theme.component!!.className)

        // A plain https link is not handled inside the page; the started intent carries that URL
        // as its data.
        tap(page, "https://festival.invalid/map")
        assertEquals("https://festival.invalid/map", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun theShownTabLogsItsPageView() {
        // Points the log URL at the mock server's /log/ path, where the 404 branch records each
        // log request; finally clears it for later tests.
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, api.server.url("/log/").toString())
        try {
            openSkeletonTab()
            // The page view log must name the tab's id, st_sklt_festival.
            waitUntil("the tab's page view") { logs.any { it.startsWith("/log/pv") && "st_sklt_festival" in it } }
        } finally {
            System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        }
    }

    @Test
    fun theTabsSecondLevelLinkLogsItsViewAndTap() {
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, api.server.url("/log/").toString())
        try {
            val (home, _) = openSkeletonTab()
            // The link comes from /v1/toplink/second, whose Category equals the tab id; its view
            // log carries sec=toplink2nd and the link's Id, f1.
            waitUntil("the link's view log") { logs.any { it.startsWith("/log/view") && "sec=toplink2nd" in it && "id=f1" in it } }
            val list = home.supportFragmentManager.fragments.filterIsInstance<SkeletonFragment>().first().view as ViewGroup
            (0 until list.childCount).map(list::getChildAt).filterIsInstance<TopLinkView>().first().mClickTarget!!.performClick()
            // Clicking the TopLinkView's click target must produce a click log naming the tab.
            waitUntil("the link's click log") { logs.any { it.startsWith("/log/click") && "st_sklt_festival" in it } }
        } finally {
            System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        }
    }

    @Test
    fun anAppliedThemeGivesTheListItsBackgroundOnReturn() {
        val (home, _) = openSkeletonTab()
        // Theme values are stored only after the tab is shown, so the list can pick them up only
        // through the pause and resume below.
        DomainRegistry.getInstance().kisekaePreference.apply {
            putInt(KisekaeSettings.KEY_BACKGROUND_COLOR, Color.RED)
            putString(KisekaeSettings.KEY_ID, "1234_sakura")
        }
        // this.home is the controller, whereas the local home is the Activity it built.
        this.home!!.pause().resume()
        val list = home.supportFragmentManager.fragments.filterIsInstance<SkeletonFragment>().first().view!!
        // The list's background must be a ColorDrawable holding the stored colour.
        assertEquals(Color.RED, (list.background as ColorDrawable).color)
    }

    @Test
    fun aFlagWithoutTheSkeletonTabTakesItAwayOnPullToRefresh() {
        val (home, _) = openSkeletonTab()
        // Later flag requests now return an empty skeleton list; the page already shown is
        // unaffected until a refresh.
        skeletonTabs = "[]"

        // The refresh listener is read from SwipeRefreshLayout's private field by reflection and
        // called directly, as a pull would.
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()

        // Passes once the tab strip no longer lists the skeleton tab's title.
        waitUntil { !texts(home.findViewById(R.id.home_pane_tabs)).contains("お祭り") }
    }
}
