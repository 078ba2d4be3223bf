/*
 * Drives the home activity under Robolectric against a mock API server that answers every request
 * with the same two stream tabs, ids all and sports, and checks what the screen shows and which
 * activities it starts. Each test opens Home through openHomeController, which waits until the tab
 * strip shows the second tab's name, so assertions run only once the served tabs are laid out.
 * setUp must run before any activity is built: it stores the agreement and startup check and
 * clears the pending dialog so nothing covers Home. tearDown stops Koin so the next test can start
 * it again, and tabRequests lets the refresh test see a new load.
 */
package jp.co.weltalin.android.yjtop.home

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.appbar.AppBarLayout
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.stream.StreamTabsService
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.StreamCategory
import jp.co.weltalin.android.yjtop.home.view.HeaderView
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.search.camerasearch.CameraSearchActivity
import jp.co.weltalin.android.yjtop.start.StartRun
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import jp.co.weltalin.android.yjtop.stream2.waitUntil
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
import java.util.concurrent.atomic.AtomicInteger

/** The home screen: its stream tabs from the server, a tab tap, the header's voice input and camera, pull to refresh and scroll-to-top. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeActivityTest {

    /**
     * A JUnit rule, so each test gets api.server, a mock web server whose dispatcher a test may
     * swap; setUp installs the default one.
     */
    @get:Rule
    val api = ApiServerRule()
    /**
     * Incremented once per dispatched request, whatever its path; atomic because the mock server
     * dispatches on its own threads while the test reads the count on the main thread.
     */
    private val tabRequests = AtomicInteger()

    /**
     * One SettingTabs entry of the served JSON, where only Id and Name vary and UltId is u_ plus
     * the id, e.g. settingTab("sports", …) gives Id sports and UltId u_sports.
     */
    private fun settingTab(id: String, name: String) =
        """{"AdUnitId":null,"EditorsPicksTimelineId":null,"Id":"$id","Name":"$name","UltId":"u_$id","TabVersion":1,"ErrorText":null,"ErrorImageUrl":null}"""

    @Before
    fun setUp() {
        // Stored before any activity is built, so Home starts past the agreement and the startup
        // check.
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
        // Default answer for every path: the tab settings with the two tabs and an empty Tabs
        // list, counting the request as it is served.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().also { tabRequests.incrementAndGet() }.setBody(
                """{"SettingTabs":[${settingTab("all", "すべて")},${settingTab("sports", "スポーツ")}],"Tabs":[]}""")
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Collects the text of every TextView under a view, depth first in child order, so the tab
     * order is kept; leaves that are not TextViews add nothing, and a lone TextView gives a
     * one-item list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * setup() takes the activity through create, start, resume and visible, but the tabs arrive
     * from the server later, so waitUntil polls until the second served name is in the strip.
     */
    private fun openHomeController() = Robolectric.buildActivity(HomeActivity::class.java).setup().also { controller ->
        waitUntil { texts(controller.get().findViewById<SlidingTabLayout>(R.id.home_pane_tabs)).contains("スポーツ") }
    }

    private fun openHome(): HomeActivity = openHomeController().get()

    /**
     * Index of the ViewPager page shown: 0 for the first served tab, 1 for the sports tab.
     */
    private fun currentTab(home: HomeActivity) = home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.home_view_pager).currentItem

    @Test
    fun tabsFromServerAndTabTapShowsThatCategory() {
        val home = openHome()
        // Only the first two texts are compared, so texts after the served tabs do not matter.
        assertEquals(listOf("すべて", "スポーツ"), texts(home.findViewById(R.id.home_pane_tabs)).take(2))
        assertTrue(home.findViewById<View>(R.id.home_item_pane_header).isShown)
        assertTrue(texts(home.findViewById(R.id.tabbar)).containsAll(listOf("ホーム", "トレンド", "フォロー", "マイアシスト")))

        ((home.findViewById<SlidingTabLayout>(R.id.home_pane_tabs)).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Runs the main looper's pending tasks so the tap's effects land before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, home.findViewById<androidx.viewpager.widget.ViewPager>(R.id.home_view_pager).currentItem)
        // The tap is also recorded in the shared stream state as the selected category.
        assertEquals(StreamCategory.Sports, DomainRegistry.getInstance().streamStateHolder.selectTab)
    }

    @Test
    fun tabLinkShowsItsTabOnce() {
        val controller = openHomeController()
        val home = controller.get()
        assertEquals(0, currentTab(home))
        // Robolectric records the intent startWithCategory starts instead of launching it;
        // newIntent hands it back to the same activity, as a second start of a running Home would.
        HomeActivity.startWithCategory(home, StreamCategory.Sports)
        controller.newIntent(shadowOf(home).nextStartedActivity)
        // The link moves the pager to the sports tab and linkToCategory is cleared afterwards, so
        // the link is applied only once.
        assertEquals(1, currentTab(home))
        assertEquals(null, DomainRegistry.getInstance().streamStateHolder.linkToCategory)
    }

    @Test
    fun opensOnTheLastTabShownUnlessBackAfterLongAbsence() {
        val registry = DomainRegistry.getInstance()
        // The selected tab kept in the shared stream state decides the page a new Home opens on.
        registry.streamStateHolder.selectTab = StreamCategory.Sports
        assertEquals(1, currentTab(openHome()))

        // With a long absence stored, the next Home opens on the first tab despite the saved
        // selection.
        registry.preferenceRepositories.boot().setLongAbsence(true)
        assertEquals(0, currentTab(openHome()))
    }

    @Test
    fun theHeadersMicOpensTheVoiceInputWhoseWordIsSearchedOnTheWeb() {
        // Replaces the default dispatcher for this test only: the pickup ranking path returns one
        // word and every other path the two tabs; requests are not counted here.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                if (request.requestUrl!!.encodedPath == "/v1/search/pickupRanking") """{"PickUpBurstRanking":{"Result":[{"Title":"桜"}]}}"""
                else """{"SettingTabs":[${settingTab("all", "すべて")},${settingTab("sports", "スポーツ")}],"Tabs":[]}""")
        }
        // The microphone permission is granted before Home opens, as the voice screen records
        // audio.
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val home = openHome()

        home.findViewById<HeaderView>(R.id.home_item_pane_header).getHeaderSearchBoxMic().performClick()
        // The voice screen (a window over Home) lists its suggestions, the pickup ranking's words among them, when a
        // try ends: here at once (no recognition server), maybe before the ranking has come. Once the app rests the
        // ranking is in, and the next try (the screen's start button) offers its word; a word's tap searches it.
        val voice = WindowManagerGlobal.getInstance().run { viewRootNames.map { getRootView(it) } }
            .mapNotNull { it.findViewById<View>(R.id.voice_ui_start_button) }.single()
        runUntilRest()
        voice.performClick()
        // Looked up afresh on each call: the suggestion whose only text is the ranking word, or
        // null until the list shows it.
        fun word() = (voice.rootView.findViewById<ViewGroup>(R.id.voice_ui_suggestion_container)).let { c ->
            (0 until c.childCount).map { c.getChildAt(it) }.firstOrNull { texts(it) == listOf("桜") }
        }
        waitUntil("the pickup word") { word() != null }
        word()!!.performClick()

        // The word's tap starts a web search whose data carries the word as p and an fr value
        // ending in the voice suffix.
        val search = shadowOf(home).nextStartedActivity.data!!
        assertEquals("桜", search.getQueryParameter("p"))
        assertTrue(search.getQueryParameter("fr")!!.endsWith("_yjvoice_home"))
    }

    @Test
    fun theHeadersCameraOpensTheCameraSearch() {
        val home = openHome()
        home.findViewById<View>(R.id.header_search_box_camera).performClick()
        assertEquals(CameraSearchActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun tabsSavedInTheTabEditorShowOnTheReturnToHome() {
        val controller = openHomeController()
        // Swapped after Home has loaded, so only later loads see the third tab.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                """{"SettingTabs":[${settingTab("all", "すべて")},${settingTab("sports", "スポーツ")},${settingTab("news", "ニュース")}],"Tabs":[]}""")
        }
        // The editor's save (it drops the kept tabs), then Home is shown again.
        StreamTabsService().saveTabOrder(listOf("all", "sports", "news")).blockingAwait()
        // Pause then resume stands for the return from the editor; Home reloads the tabs and the
        // third name appears.
        val home = controller.pause().resume().get()
        waitUntil { texts(home.findViewById(R.id.home_pane_tabs)).contains("ニュース") }
    }

    @Test
    @Config(shadows = [StartRun.ViewAnimations::class])
    fun pullToRefreshLoadsTheTabsAgain() {
        val home = openHome()
        val before = tabRequests.get()
        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh)
        // A pull down over the feed starts the refresh; its listener runs once the spinner has settled.
        fun touch(action: Int, y: Float) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100f, y, 0)
            .also { swipe.dispatchTouchEvent(it) }
        touch(MotionEvent.ACTION_DOWN, 300f)
        for (y in 310..1500 step 10) touch(MotionEvent.ACTION_MOVE, y.toFloat())
        touch(MotionEvent.ACTION_UP, 1500f)
        // isRefreshing turns true on release, before any new request has been served.
        assertTrue(swipe.isRefreshing)
        // Passes once at least one more request has been served and the spinner has stopped.
        waitUntil { tabRequests.get() > before && !swipe.isRefreshing }
    }

    @Test
    fun scrollToTopBringsBackTheHeader() {
        val home = openHome()
        val appBar = home.findViewById<AppBarLayout>(R.id.home_app_bar)
        val scrollToTop = home.findViewById<View>(R.id.scroll_to_top)
        // Collapsed without animation; once the looper runs, the scroll-to-top button is visible.
        appBar.setExpanded(false, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, scrollToTop.visibility)

        scrollToTop.performClick()
        // One second of looper time lets the scroll and the bar's expansion finish: top 0 means
        // fully expanded, and the button is gone again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(0, appBar.top)
        assertEquals(View.GONE, scrollToTop.visibility)
    }
}
