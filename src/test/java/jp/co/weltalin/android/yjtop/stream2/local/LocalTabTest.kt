/*
 * Runs Home in Robolectric against ApiServerRule's server and checks the local tab both with and
 * without a kept region. The dispatcher stubs the tab list (with local second), the account's
 * locations after a two-second delay, and the area's stream, questions, tool page and links. Its
 * answers follow the @Volatile fields accountLocations, agendas and emptyStream, which a test sets
 * before openLocalTab. A region is kept either by writing it to the location preferences before
 * Home opens or through the account locations answer. Tests then wait for LocalFragment's
 * RecyclerView, or for NoSettingFragment while no region is kept.
 */
package jp.co.weltalin.android.yjtop.stream2.local

import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.RegionCode
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.setting.location.registered.LocationRegisteredActivity
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.local.nosetting.NoSettingFragment
import jp.co.weltalin.android.yjtop.stream2.texts
import jp.co.weltalin.android.yjtop.stream2.waitUntil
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.util.concurrent.TimeUnit

/** Home's local tab: before a location is set it asks for one and opens the location setting; once one is kept (the setting, or the account's locations the tool strip keeps) it shows that area's feed. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocalTabTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Kept by openLocalTab for tearDown and for the lifecycle round trip in the no-location test.
     */
    private var home: ActivityController<HomeActivity>? = null

    /**
     * Body of /v1/locations: unregistered with no locations by default. The last test sets a
     * registered account with 13101.
     */
    @Volatile
    private var accountLocations = """{"isRegistered":false,"locations":[]}"""

    /** The area's questions (`v1/luigi`); none unless a test sets them. */
    @Volatile
    private var agendas = emptyList<String>()

    private fun agenda(title: String) =
        """{"title":"$title","isNew":false,"updateTime":"","iconUrl":"","answerCount":2,"url":"https://qa.invalid/$title","createTime":"",
           "iconName":"","targetArea":"13101","longTitle":"$title","isOfficial":false,"questionId":"$title","categoryId":"c"}"""

    private fun settingTab(id: String, name: String) =
        """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$name","UltId":"$id","TabVersion":2,"ErrorText":"Update the app","ErrorImageUrl":null}"""

    @Before
    fun setUp() {
        // Clearing the static default instance makes EventBus.getDefault() build a new bus, so an
        // earlier test's subscribers get no events from this one.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The stream answers with "Local festival" (content c0) only when tabid is local and
        // emptyStream is false; otherwise it returns an empty entry list. The tool page and the
        // links assert that the request's jis is 13101, the region every test keeps. Unknown paths
        // get a 404.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/stream/tabs" -> MockResponse().setBody("""{"SettingTabs":[${settingTab("all", "すべて")},${settingTab("local", "地域")}],"Tabs":[]}""")
                // The account's locations, which the tool strip keeps: answered after the tabs are shown.
                "/v1/locations" -> MockResponse().setBody(accountLocations).setBodyDelay(2, TimeUnit.SECONDS)
                // The area's feed: its stream (the local tab's) and its links.
                "/v1/quriosity" -> MockResponse().setBody(if (request.requestUrl!!.queryParameter("tabid") != "local" || emptyStream) """{"entry":[]}""" else
                    """{"entry":[{"articleID":"a0","title":"Local festival","urls":[{"url":"https://news.invalid/a0"}],"isPacific":0,
                       "contentID":"c0","serviceID":"s0","isOptimizedContent":1,"contentType":"article"}],"openSearch":{"hasNext":0}}""")
                "/v1/luigi" -> MockResponse().setBody("""{"agendas":[${agendas.joinToString(",") { agenda(it) }}]}""")
                "/local/tool" -> MockResponse().setBody("<p>Sunny in Chiyoda</p>").also { assertEquals("13101", request.requestUrl!!.queryParameter("jis")) }
                "/v1/toplink/local" -> MockResponse().setBody(
                    """{"LocalToplinkSecond":[{"Title":"City hall","Url":"https://city.invalid/","Level":"info","Id":"l1","Type":"0"}]}"""
                ).also { assertEquals("13101", request.requestUrl!!.queryParameter("jis")) }
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Points the tool page at the same server, so the list's web view row loads "/local/tool"
        // through the dispatcher; tearDown clears it.
        System.setProperty(AppUrls.LOCAL_TOOL_URL_PROPERTY, api.server.url("/local/tool").toString())
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
    }

    @After
    fun tearDown() {
        home?.pause()?.stop()?.destroy()
        System.clearProperty(AppUrls.LOCAL_TOOL_URL_PROPERTY)
        stopKoin()
    }

    /**
     * Builds Home, waits for the local label, then clicks the strip's second child, which is the
     * local tab in the stubbed order.
     */
    private fun openLocalTab(): HomeActivity {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).also { home = it }.setup().get()
        val tabs = activity.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        waitUntil { texts(tabs).contains("地域") }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        return activity
    }

    /**
     * Null until LocalFragment is added with a RecyclerView as its root view; the tests poll it
     * inside waitUntil.
     */
    private fun localFeed(activity: HomeActivity): RecyclerView? =
        activity.supportFragmentManager.fragments.filterIsInstance<LocalFragment>().firstOrNull()?.view as? RecyclerView

    @Test
    fun withAKeptLocationTheLocalTabShowsTheAreasToolPageAndFeedAndARowTapOpensIt() {
        // The region is kept before Home is built, so the tab opens with it and never shows the
        // no-setting page.
        DomainRegistry.getInstance().preferenceRepositories.location().setRegionCode(RegionCode.create("13101"))
        val activity = openLocalTab()
        var list: RecyclerView? = null
        waitUntil {
            list = localFeed(activity)
            list?.let { texts(it).containsAll(listOf("City hall", "Local festival")) } == true
        }
        // the area's tool page shows in its web view
        val toolPage = (0 until list!!.childCount).map { list!!.getChildAt(it) }.filterIsInstance<WebView>().single()
        // The tool page's HTML is handed to its web view exactly as the dispatcher served it.
        assertEquals("<p>Sunny in Chiyoda</p>", shadowOf(toolPage).lastLoadDataWithBaseURL.data)

        (0 until list!!.childCount).map { list!!.getChildAt(it) }.first { texts(it).contains("Local festival") }.performClick()
        // The stream's article has isOptimizedContent 1 and contentID c0, so its tap starts the
        // article screen with that id.
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        assertEquals("c0", article.getStringExtra("content_id"))

        (0 until list!!.childCount).map { list!!.getChildAt(it) }.first { texts(it).contains("City hall") }
            .findViewById<android.view.View>(R.id.top_link_click_buffer).performClick()
        // The tap on the link row goes to its top_link_click_buffer child and opens the link's
        // Url.
        assertEquals("https://city.invalid/", shadowOf(activity).nextStartedActivity.dataString)
    }

    /** The local stream's answer has no articles (which the stream's JSON refuses); none unless a test sets it. */
    @Volatile private var emptyStream = false

    @Test
    fun anAreaWhoseStreamHasNoArticlesStillShowsItsOtherRows() {
        // With emptyStream set, the local stream gets {"entry":[]} with no openSearch. The test
        // only checks that the links row, City hall, still shows.
        emptyStream = true
        DomainRegistry.getInstance().preferenceRepositories.location().setRegionCode(RegionCode.create("13101"))
        val activity = openLocalTab()
        waitUntil { localFeed(activity)?.let { texts(it).contains("City hall") } == true }
    }

    @Test
    fun theAreasQuestionsShowThreeAgendasUntilTheThirdsMoreBringsInTheRest() {
        // Four questions are served, but the list first shows three.
        agendas = listOf("Q1", "Q2", "Q3", "Q4")
        DomainRegistry.getInstance().preferenceRepositories.location().setRegionCode(RegionCode.create("13101"))
        val activity = openLocalTab()
        var list: RecyclerView? = null
        waitUntil {
            list = localFeed(activity)
            list?.let { texts(it).containsAll(listOf("Q1", "Q2", "Q3")) } == true
        }
        // Agenda rows are counted over the adapter rather than the laid-out children, so rows that
        // are off screen count as well.
        val adapter = list!!.adapter!!
        fun agendaRows() = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) == 16 }
        assertEquals(3, agendaRows().size)
        fun row(title: String) = (0 until list!!.childCount).map { list!!.getChildAt(it) }.first { texts(it).contains(title) }

        // The "more" control sits on the third agenda row.
        row("Q3").findViewById<android.view.View>(R.id.local_agenda_more).performClick()
        // The fourth agenda must enter the adapter before anything is scrolled.
        waitUntil { agendaRows().size == 4 }
        // Scrolling to the last agenda lays its row out, so row("Q4") can find it among the
        // children.
        list!!.scrollToPosition(agendaRows().last())
        waitUntil { texts(list!!).contains("Q4") }
        // Once the rest is in, the third row's "more" is gone rather than only disabled.
        assertEquals(android.view.View.GONE, row("Q3").findViewById<android.view.View>(R.id.local_agenda_more).visibility)

        row("Q4").performClick()
        assertEquals("https://qa.invalid/Q4", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun withoutALocationTheLocalTabAsksForOneAndOpensTheLocationSettingUntilOneIsKept() {
        // No region is kept before Home opens, so the tab is expected to ask for one.
        val activity = openLocalTab()
        var page: NoSettingFragment? = null
        waitUntil {
            page = activity.supportFragmentManager.fragments.filterIsInstance<NoSettingFragment>().firstOrNull()
            // Waits for the button itself, because the fragment can be listed before its view is
            // created.
            page?.view?.findViewById<android.view.View>(R.id.local_no_setting_button) != null
        }

        page!!.requireView().findViewById<android.view.View>(R.id.local_no_setting_button).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(LocationRegisteredActivity::class.java.name, started.component!!.className)
        // The intent carries "st_local" as its extra_from.
        assertEquals("st_local", started.getStringExtra("extra_from"))

        // The setting keeps the location; back on Home the local tab no longer asks for one.
        DomainRegistry.getInstance().preferenceRepositories.location().setRegionCode(RegionCode.create("13101"))
        // Pause, stop, restart and resume stand in for coming back from the setting screen; the
        // tab then finds the region that was just kept.
        home!!.pause().stop().restart().resume()
        waitUntil { localFeed(activity)?.let { texts(it).contains("Local festival") } == true }
        // The no-setting page has been removed from the fragment manager, not just hidden.
        assertTrue(activity.supportFragmentManager.fragments.none { it is NoSettingFragment })
    }

    @Test
    fun theAccountsLocationsKeptByTheToolStripEndTheLocalTabsRequest() {
        // A registered account with the single location 13101, answered two seconds after the
        // request because of setBodyDelay.
        accountLocations = """{"isRegistered":true,"locations":[{"jis":"13101","areaName":"千代田区","landmarkName":null,"linkFlag":true}]}"""
        val activity = openLocalTab()
        // Before the delayed answer arrives no region is kept, so the no-setting page shows first.
        waitUntil { activity.supportFragmentManager.fragments.any { it is NoSettingFragment } }

        waitUntil { localFeed(activity) != null }
        // After the answer, the main region in the location preferences is 13101 and the
        // no-setting page has gone.
        assertEquals("13101", DomainRegistry.getInstance().preferenceRepositories.location().getMainRegion().code)
        assertTrue(activity.supportFragmentManager.fragments.none { it is NoSettingFragment })
    }
}
