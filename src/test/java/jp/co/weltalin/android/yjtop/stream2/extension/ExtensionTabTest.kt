/*
 * Runs HomeActivity under Robolectric against a mock API server whose answers the tests change
 * through volatile fields: the tab, the stream pages, the digests and the comics. The dispatcher
 * records every request URL into logs and routes tab, stream and comic paths, returning 404 for
 * anything else. openTab builds the home, taps the second server tab, and polls until the
 * ExtensionFragment's RecyclerView shows the wanted texts. The tests then tap rows or check their
 * contents. The tests that register this class on EventBus count stream load results in onEvent.
 * Setup resets the EventBus default instance, and teardown destroys the activity and stops Koin,
 * so no state carries over between tests.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.home.event.LoadEvent
import jp.co.weltalin.android.yjtop.home.event.LoadEventResult
import jp.co.weltalin.android.yjtop.home.event.RefreshEvent
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.texts
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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

/** Home's extension tab (a tab of any other tag): the tab's stream and the comic module from the server, a tap opens what it shows. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ExtensionTabTest {

    /**
     * Owns the mock server used by the dispatcher, the comic image URL and the log URL.
     */
    @get:Rule
    val api = ApiServerRule()

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private var home: ActivityController<HomeActivity>? = null

    /** The extension tab of the server's list: its id and name. */
    @Volatile
    private var tab = "economy" to "経済"

    /** The tab's loads that have ended (a refresh during a load is not taken), and those of them posted as canceled. */
    @Volatile
    private var loadsDone = 0
    @Volatile
    private var loadsCanceled = 0

    /**
     * Called only after a test registers this class. Only STREAM load results are counted. The
     * fields are volatile because the polling test thread reads them.
     */
    @Subscribe
    fun onEvent(event: LoadEventResult) {
        if (event.matchesType(LoadEvent.Type.STREAM)) {
            loadsDone++
            if (event.isCancelled()) loadsCanceled++
        }
    }

    /** The comic module's comics (`v1/comic`). */
    @Volatile
    private var comics = listOf("Comic A", "Comic B", "Comic C")

    /** The stream's pages (`v1/quriosity`, `page`): their articles' titles. */
    @Volatile
    private var pages = listOf(listOf("Markets rally"))

    /** The logs sent to the log server (`yjtop.logUrl`). */
    private val logs = java.util.concurrent.CopyOnWriteArrayList<okhttp3.HttpUrl>()

    /** The digests of the stream's first page: their titles. */
    @Volatile
    private var digests = emptyList<String>()

    /**
     * Builds the answer for page index. Page 0 also carries the digests, and hasNext is 1 on every
     * page but the last. Example: with two pages, page 0 has hasNext 1, page 1 has hasNext 0, and
     * page 2 falls back to an empty entry list.
     */
    private fun page(index: Int) = pages.getOrNull(index)?.let { titles ->
        """{"entry":[${titles.joinToString(",") {
            """{"articleID":"$it","title":"$it","urls":[{"url":"https://news.invalid/$it"}],"isPacific":0,
               "contentID":"c_$it","serviceID":"s1","isOptimizedContent":1,"contentType":"article"}"""
        }}],"digest":[${if (index > 0) "" else digests.joinToString(",") {
            """{"articleID":"$it","title":"$it","urls":[{"url":"https://news.invalid/$it"}],"isPacific":0,"author":{"name":"Digest News"},
               "contentID":"c_$it","serviceID":"s1","isOptimizedContent":1,"contentType":"article"}"""
        }}],"openSearch":{"hasNext":${if (index < pages.size - 1) 1 else 0}}}"""
    } ?: """{"entry":[]}"""

    /**
     * Every tab shares the same TabVersion and error text, and its UltId equals its id.
     */
    private fun settingTab(id: String, name: String) =
        """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$name","UltId":"$id","TabVersion":2,"ErrorText":"Update the app","ErrorImageUrl":null}"""

    /**
     * The image URL points at the mock server, which answers that path with 404.
     */
    private fun comic(title: String) =
        """{"Title":"$title","Url":"https://comic.invalid/$title","ImageUrl":"${api.server.url("/comic.png")}","IsFree":true,"Id":1}"""

    @Before
    fun setUp() {
        // Clears the private EventBus default instance so that getDefault builds a fresh bus, with
        // no subscribers left from an earlier test.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        api.server.dispatcher = object : Dispatcher() {
            // Records each URL before routing it, including log requests, which fall through to
            // 404.
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.also { logs.add(it) }.encodedPath) {
                "/v1/stream/tabs" -> MockResponse().setBody("""{"SettingTabs":[${settingTab("all", "すべて")},${settingTab(tab.first, tab.second)}],"Tabs":[]}""")
                "/v1/quriosity" -> MockResponse().setBody(if (request.requestUrl!!.queryParameter("tabid") != tab.first) """{"entry":[]}""" else
                    page(request.requestUrl!!.queryParameter("page")!!.toInt()))
                "/v1/comic" -> MockResponse().setBody(
                    """{"ComicEvent":{"Contents":[${comics.joinToString(",") { comic(it) }}],"ModuleTitle":"Manga picks","More":{"Text":null,"Url":null}}}"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false)
    }

    @After
    fun tearDown() {
        // Only the logging test sets this property, but clearing it here keeps it from reaching
        // the next test.
        System.clearProperty(ServiceLogger2.LOG_URL_PROPERTY)
        // The safe calls skip this when no test built the home.
        home?.pause()?.stop()?.destroy()
        stopKoin()
    }

    /**
     * Builds the home and keeps its controller for tearDown. It waits for the tab name, taps child
     * 1 of the strip, then polls until the fragment's view is a RecyclerView whose shown texts
     * include every string in shown.
     */
    private fun openTab(vararg shown: String): Pair<HomeActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).also { home = it }.setup().get()
        val tabs = activity.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)
        waitUntil { texts(tabs).contains(tab.second) }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()

        var list: RecyclerView? = null
        waitUntil {
            list = activity.supportFragmentManager.fragments.filterIsInstance<ExtensionFragment>().firstOrNull()?.view as? RecyclerView
            list?.let { texts(it).containsAll(shown.toList()) } == true
        }
        return activity to list!!
    }

    @Test
    fun theTabListsTheComicModuleOverItsStreamAndATapOpensTheArticleOrTheComic() {
        // Waits for both the module title and the article, so both rows are on screen.
        val (activity, list) = openTab("Manga picks", "Markets rally")
        val shown = texts(list)
        assertTrue(shown.indexOf("Manga picks") < shown.indexOf("Markets rally"))
        // Searches only attached children, so the row has to be on screen.
        fun row(text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }

        row("Markets rally").performClick()
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(ArticleDetailActivity::class.java.name, article.component!!.className)
        // The extra is the entry's contentID, which page builds as c_ plus the title.
        assertEquals("c_Markets rally", article.getStringExtra("content_id"))

        // Picks the comic whose text ends with "Comic B" and expects its Url to open as the intent
        // data.
        val comics = row("Manga picks").findViewById<ViewGroup>(R.id.comic_contents_layout)
        (0 until comics.childCount).map { comics.getChildAt(it) }.first { texts(it).any { t -> t.endsWith("Comic B") } }.performClick()
        assertEquals("https://comic.invalid/Comic B", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun bindingTheLastRowLoadsTheStreamsNextPage() {
        // A first page of 8 stories and a second page with one story. hasNext is 1 on the first
        // page, so a second page exists.
        pages = listOf((1..8).map { "Story $it" }, listOf("Bonds slip"))
        val (_, list) = openTab("Story 1")
        // the comic and the first page's articles, the next page not asked for yet
        assertEquals(9, list.adapter!!.itemCount)
        // the user scrolls down to the last row of the first page
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The count first grows by one row, from 9 to 10, before the next page's story shows.
        waitUntil { list.adapter!!.itemCount == 10 }
        // Scrolls to that new row so the list keeps going until the second page's story is shown.
        list.scrollToPosition(9)
        waitUntil { texts(list).contains("Bonds slip") }
    }

    @Test
    fun aComicModuleWithoutItsThreeComicsIsLeftOut() {
        // Two comics, one short of the three the module needs.
        comics = listOf("Comic A", "Comic B")
        val (_, list) = openTab("Markets rally")
        assertTrue(texts(list).none { it == "Manga picks" })
    }

    @Test
    fun theBaseballTabShowsTheSportsAppsBannerWhichOpensItsPageWithoutTheApp() {
        // The baseball tab id is what brings in the banner row.
        tab = "baseball" to "野球"
        val (activity, list) = openTab("Markets rally")
        // single fails unless exactly one attached row is bound by a SportsNaviNpbViewHolder.
        val banner = (0 until list.childCount).map { list.getChildAt(it) }.single { list.getChildViewHolder(it) is SportsNaviNpbViewHolder }

        banner.performClick()
        assertEquals(SportsNaviNpbItem.AdjustUrl, shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun pullToRefreshLoadsTheStreamAgain() {
        // Registers before the home starts, so the first load's result is counted.
        EventBus.getDefault().register(this)
        val (_, list) = openTab("Markets rally")
        // Waits for the first load to end before changing the pages, because a refresh posted
        // during a load is not taken.
        waitUntil { loadsDone >= 1 }
        pages = listOf(listOf("Bonds slip"))

        EventBus.getDefault().post(RefreshEvent())

        // The old article has to be gone, so the refresh replaces the rows instead of appending to
        // them.
        waitUntil { texts(list).contains("Bonds slip") && !texts(list).contains("Markets rally") }
    }

    @Test
    fun aLoadThatSucceedsIsNotAlsoPostedAsCanceled() {
        EventBus.getDefault().register(this)
        openTab("Markets rally")
        waitUntil { loadsDone >= 1 }
        // The successful first load must not also have been counted as canceled.
        assertEquals(0, loadsCanceled)
    }

    @Test
    fun aDigestMarkedNotInterestedIsLeftOut() {
        digests = listOf("Kept digest", "Disliked digest")
        // Dislikes are keyed by contentID, here c_ plus the digest title.
        DomainRegistry.getInstance().preferenceRepositories.dislike().addDislike("c_Disliked digest")
        val (_, list) = openTab("Markets rally")
        // Scrolls to the end so the rows below the first screen get bound.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitUntil { texts(list).contains("Kept digest") }
        assertTrue(texts(list).none { it == "Disliked digest" })
    }

    @Test
    fun theRowsViewLogsCarryThePageViewsValues() {
        // Set before the home is built, so the logger sends to the mock server's /log/ path, whose
        // requests the dispatcher records.
        System.setProperty(ServiceLogger2.LOG_URL_PROPERTY, api.server.url("/log/").toString())
        openTab("Markets rally")
        // The spaceid is st_ plus the tab id, economy. The test expects qrs to be 1 and lvt to be
        // present.
        waitUntil {
            logs.any { it.encodedPath == "/log/view" && it.queryParameter("spaceid") == "st_economy" &&
                it.queryParameter("qrs") == "1" && it.queryParameter("lvt") != null }
        }
    }
}
