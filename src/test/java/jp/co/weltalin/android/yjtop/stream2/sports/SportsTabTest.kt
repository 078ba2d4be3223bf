/*
 * Runs Home against a MockWebServer that answers the tab list (all, sports and entertainment
 * tabs), the stream per tab and page, and the trend persons per category, and records every
 * request URL. openTab builds Home, clicks a tab by position, and waits until the given fragment's
 * RecyclerView shows a title. The articles map is volatile and read at each stream request, so a
 * test can change what a refresh returns. The log URL and the ad server are set through system
 * properties that are cleared afterwards. tearDown closes Home and stops Koin so late answers and
 * global state do not reach the next test.
 */
package jp.co.weltalin.android.yjtop.stream2.sports

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.entertainment.EntertainmentFragment
import jp.co.weltalin.android.yjtop.stream2.quriosity.QuriosityFragment
import jp.co.weltalin.android.yjtop.stream2.quriosity.StreamSource
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.stream2.texts
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** The sports and entertainment tabs: the recommendation stream of the tab's category with its trend persons. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SportsTabTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Builds one SettingTabs entry; the tab id also forms its UltId, so sports gives u_sports.
     */
    private fun settingTab(id: String, name: String) =
        """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$name","UltId":"u_$id","TabVersion":1,"ErrorText":null,"ErrorImageUrl":null}"""

    /**
     * Builds one stream entry whose ids come from its index: index 0 gives a0, c0, s0 and tl0. The
     * title, with spaces turned into hyphens, ends its url, as in Marathon-record.
     */
    private fun entry(title: String, index: Int) =
        """{"articleID":"a$index","title":"$title","urls":[{"url":"https://sports-tab.invalid/${title.replace(' ', '-')}"}],"isPacific":0,
           "contentID":"c$index","serviceID":"s$index","isOptimizedContent":1,"contentType":"article","timelineID":"tl$index"}"""

    /** The articles of each tab's first page; the sports tab has a second page ("Extra innings"). */
    @Volatile private var articles = mapOf("sports" to listOf("Pennant race heats up", "Marathon record"), "geinou" to listOf("New drama begins"))
    /** The logs sent to the log server (`yjtop.logUrl`). */
    private val logs = java.util.concurrent.CopyOnWriteArrayList<okhttp3.HttpUrl>()
    /**
     * The trend-person answer picks its name by the request's category parameter.
     */
    private val persons = mapOf("athlete" to "Runner A", "talent" to "Actor B")

    @Before
    fun setUp() {
        // Drops the static default EventBus so subscribers from an earlier test do not receive
        // this test's events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every request URL is recorded before routing, log requests included; the log
                // assertions search this list.
                val url = request.requestUrl!!.also { logs.add(it) }
                return when (url.encodedPath) {
                    "/v1/stream/tabs" -> MockResponse().setBody(
                        """{"SettingTabs":[${settingTab("all", "すべて")},${settingTab("sports", "スポーツ")},${settingTab("geinou", "エンタメ")}],"Tabs":[]}"""
                    )
                    "/v1/quriosity" -> {
                        val tab = url.queryParameter("tabid")
                        // Any page=1 request answers Extra innings. Otherwise the answer is the
                        // tab's current list, or nothing for a tab not in the map.
                        val page = if (url.queryParameter("page") == "1") listOf("Extra innings") else articles[tab].orEmpty()
                        // Only the sports tab's page 0 reports more: sports page 0 gives two
                        // entries with hasNext 1, page 1 gives Extra innings with hasNext 0, and
                        // geinou page 0 gives hasNext 0.
                        val hasNext = if (tab == "sports" && url.queryParameter("page") == "0") 1 else 0
                        MockResponse().setBody(
                            """{"entry":[${page.mapIndexed { i, t -> entry(t, i) }.joinToString(",")}],"openSearch":{"hasNext":$hasNext}}"""
                        )
                    }
                    "/v1/trend/person" -> MockResponse().setBody(
                        """{"lastUpdateTime":"2026-01-01","results":[{"text":"${persons[url.queryParameter("category")]}","searchUrl":"https://search.invalid/","imageUrl":null}]}"""
                    )
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // Stores the agreement, a checked startup and no pending dialog before any Home is built.
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
    }

    /** The Home of the test: closed at its end, so the loads of its tabs that come back later lay out no list in the next test's start. */
    private var home: ActivityController<HomeActivity>? = null

    @After
    fun tearDown() {
        // Cleared here too, since the log tests set the property without a finally, so a failing
        // one does not leave its log URL for the next test.
        System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        home?.pause()?.stop()?.destroy()
        stopKoin()
    }

    /**
     * The reified type picks which fragment's view to wait for. index is the tab's position in
     * SettingTabs order: 1 for sports and 2 for the entertainment tab.
     */
    private inline fun <reified F : QuriosityFragment> openTab(index: Int, shown: String): Pair<HomeActivity, RecyclerView> {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().also { this.home = it }.get()
        val tabs = home.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        // エンタメ is the last tab, so once it shows, all three tabs exist and the click can use its
        // index.
        waitUntil { texts(tabs).contains("エンタメ") }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(index).performClick()
        var list: RecyclerView? = null
        // Polls until fragment F's view is a RecyclerView showing the given title, so the returned
        // list is non-null.
        waitUntil {
            list = home.supportFragmentManager.fragments.filterIsInstance<F>().firstOrNull()?.view as? RecyclerView
            list?.let { texts(it).contains(shown) } == true
        }
        return home to list!!
    }

    @Test
    fun theSportsTabListsItsArticlesAndAthletesAndAnArticleTapOpensIt() {
        val (home, list) = openTab<SportsFragment>(1, "Pennant race heats up")

        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Pennant race heats up") }.performClick()

        // The first sports entry has index 0, so the article screen gets content_id c0.
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, started.component!!.className)
        assertEquals("c0", started.getStringExtra("content_id"))
        // the sports app is not installed: its row opens the app's store page
        list.findViewById<View>(R.id.stream_section_button).performClick()
        // The started intent's data is StreamSource.fallbackUrl().
        assertEquals(StreamSource.fallbackUrl(), shadowOf(home).nextStartedActivity.dataString)
        // Scrolls to the last position on each poll, since the item count can still grow, until
        // the athletes row shows Runner A.
        waitUntil {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            texts(list).contains("Runner A")
        }
    }

    @Test
    fun theNextPageFollowsAtTheEndAndPullToRefreshLoadsTheStreamAgain() {
        val (_, list) = openTab<SportsFragment>(1, "Pennant race heats up")
        // Reaching the end asks for page 1, which only the sports tab offers.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { texts(list).contains("Extra innings") }

        // A new map is assigned, so later sports page-0 requests answer Derby day only.
        articles = articles + ("sports" to listOf("Derby day"))
        // Posting RefreshEvent on the default bus makes the stream load again.
        EventBus.getDefault().post(RefreshEvent())

        list.scrollToPosition(0)
        // The old first article must be gone, so the reload replaced the list rather than adding
        // to it.
        waitUntil { texts(list).contains("Derby day") && !texts(list).contains("Pennant race heats up") }
    }

    @Test
    fun theEntertainmentTabListsItsArticlesAndTalents() {
        val (_, list) = openTab<EntertainmentFragment>(2, "New drama begins")
        // Scrolls to the last position so the later rows are bound before the poll looks for the
        // talent Actor B.
        list.scrollToPosition(list.adapter!!.itemCount - 1)

        waitUntil { texts(list).contains("Actor B") }
    }

    /** Back on Home, the tab's page view carries its stream's values: articles shown, the last visit time. */
    @Test
    fun theSportsTabsPageViewCarriesItsStreamsValues() {
        // Not cleared here; tearDown clears the log URL.
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, api.server.url("/log/").toString())
        openTab<SportsFragment>(1, "Pennant race heats up")
        // Pausing and resuming Home is what the page-view log is expected to follow.
        home!!.pause().resume()
        // The page view must carry spaceid st_sprt, qrs 1 and some lvt value.
        waitUntil {
            logs.any { it.encodedPath == "/log/pv" && it.queryParameter("spaceid") == "st_sprt" &&
                it.queryParameter("qrs") == "1" && it.queryParameter("lvt") != null }
        }
    }

    /** An article tapped for the first time logs the user's action with the article's timeline. */
    @Test
    fun anArticleTapLogsTheUserActionWithItsTimeline() {
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, api.server.url("/log/").toString())
        // Only Marathon record is served, so it has index 0 and its timeline id is tl0.
        articles = mapOf("sports" to listOf("Marathon record"))
        val (_, list) = openTab<SportsFragment>(1, "Marathon record")
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("Marathon record") }.performClick()
        // The tap must produce an event log named useraction carrying tlid tl0.
        waitUntil { logs.any { it.encodedPath == "/log/event" && it.queryParameter("name") == "useraction" && it.queryParameter("tlid") == "tl0" } }
    }

    /** The tab's in-feed ads come from the ad server; the app holds INTERNET, as a device grants it at install. */
    @Test
    fun theSportsTabAsksTheAdServerForItsInFeedAds() {
        // Points the ad requests at the mock server's /ads path and grants INTERNET; finally
        // clears the property.
        System.setProperty("ads.server", api.server.url("/ads").toString())
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.INTERNET)
        try {
            openTab<SportsFragment>(1, "Pennant race heats up")
            // Draws recorded requests until nextRequest returns null, and passes if any of them
            // asks /ads for the sports_stream ad unit.
            assertTrue(generateSequence { api.server.nextRequest() }.any { it.path!!.startsWith("/ads?adUnitId=sports_stream") })
        } finally {
            System.clearProperty("ads.server")
        }
    }
}
