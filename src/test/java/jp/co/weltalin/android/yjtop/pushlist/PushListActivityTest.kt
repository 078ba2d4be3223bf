/*
 * Runs PushListActivity against the ApiServerRule's server, with each test serving its own paths
 * through AssistViewModelTest.serving, and checks what the list and its Compose cards show. Setup
 * agrees to the terms and builds DomainRegistry before any activity starts. RecyclerView rows are
 * read as TextView texts, scrolling in steps until the wanted row is bound. The finance and
 * laundry cards are Compose content, found through the semantics tree and laid out by drawing the
 * window. Tests cover the served history, upcoming events, refresh, and the empty and error views.
 */
package jp.co.weltalin.android.yjtop.pushlist

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.assist.AssistViewModelTest
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.SignInTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The notification list: it lists the push history the server serves, by day and category, and opens a notice's page. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PushListActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Before
    fun setUp() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        AgreementUtils.agree(context)
        DomainRegistry.init(context)
    }

    @Test
    fun listsTheServedNotificationsAndATapOpensThePage() {
        // The list, finance and laundry paths are all served, so the history row sits below the
        // everyday cards and needs scrolling.
        api.server.dispatcher = AssistViewModelTest.serving(
            mapOf("/v1/push/list" to PUSH_LIST, "/v1/finance" to FINANCE, "/v1/weather/laundryIndex" to LAUNDRY)
        )
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.push_list_recycler)
        // The list loads on the app's threads; the notifications are below the everyday cards.
        waitFor { texts(list).contains("Heavy rain warning").also { if (!it) list.scrollBy(0, 100) } }

        val texts = texts(list)
        // 12/16, Weather, Heavy rain warning and 9:00 are PUSH_LIST's dateString, categoryName,
        // title and timeString, shown as served.
        assertTrue(texts.toString(), texts.containsAll(listOf("12/16", "Weather", "Heavy rain warning", "9:00")))
        assertTrue(activity.findViewById<View>(R.id.list_content).visibility == View.VISIBLE)
        // The served stock indexes and laundry index requests were made for their cards.
        val paths = List(api.server.requestCount) { api.server.takeRequest().requestUrl!!.encodedPath }
        assertTrue(paths.toString(), paths.containsAll(listOf("/v1/push/list", "/v1/finance", "/v1/weather/laundryIndex")))

        var row = findRow(list, "Heavy rain warning")
        // The matched TextView has no click listener of its own, so the loop climbs its parents to
        // the row that has one.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // The tap opens the browser with the item's url from PUSH_LIST.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component!!.className)
        assertEquals("https://weather.example/warn", opened.dataString)
    }

    @Test
    fun theThreeSoonestUpcomingEventsAreListedWhateverOrderTheyAreServedIn() {
        // Once logged in, the list comes from /v1/push/list/login and the calendar events are
        // fetched as well.
        SignInTestSupport().storeLogin("yid1")
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/push/list/login" to PUSH_LIST, "/v1/calendar/events" to UPCOMING_EVENTS))
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.push_list_recycler)
        // The set gathers texts across scrolls, because rows scrolled off screen are recycled and
        // leave the view tree.
        val seen = HashSet<String>()
        waitFor { seen.addAll(texts(list)); seen.contains("Heavy rain warning").also { if (!it) list.scrollBy(0, 100) } }

        // UPCOMING_EVENTS is served latest first. Only the three with the earliest start times may
        // show, and Trip, the latest, must not.
        assertTrue(seen.toString(), seen.containsAll(listOf("Dentist", "Lunch", "Meeting")))
        assertFalse(seen.toString(), seen.contains("Trip"))
    }

    @Test
    fun theFinanceAndLaundryCardsShowTheServedValuesAndOpenTheirSites() {
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/push/list" to PUSH_LIST, "/v1/finance" to FINANCE, "/v1/weather/laundryIndex" to LAUNDRY))
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        val root = activity.window.decorView
        // Compose lays out only when drawn, so the root is drawn on each retry until both served
        // values appear.
        waitFor { ComposeNodes.texts(root).containsAll(listOf("38,000", "Laundry: good")).also { if (!it) draw(root) } }

        val texts = ComposeNodes.texts(root)
        // Apart from the served names, prices, change and advice, these labels come from the app.
        // 15:00 is the served priceTime.
        assertTrue(texts.toString(), texts.containsAll(listOf("株価", "Nikkei", "38,000", "NY Dow", "-50", "15:00 時点", "Dries well")))
        // tap runs the click action of the node whose text includes the label and returns the
        // action's result.
        assertTrue(tap(root, "Nikkei"))
        assertEquals("https://finance.portal.example/stocks/", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(tap(root, "Dries well"))
        // The laundry link carries the served localjis 13101 as its jis parameter.
        assertEquals("https://app.portal.example/weather/lifeinfo?jis=13101", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun theRefreshButtonLoadsTheListAgainInPlace() {
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/push/list" to PUSH_LIST))
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.push_list_recycler)
        waitFor { texts(list).contains("Heavy rain warning").also { if (!it) list.scrollBy(0, 100) } }

        // Refresh must reload inside this activity without starting another one, and the row must
        // show again afterwards.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh)
        assertNull(shadowOf(activity).nextStartedActivity)
        waitFor { texts(list).contains("Heavy rain warning").also { if (!it) list.scrollBy(0, 100) } }
    }

    @Test
    fun anEmptyHistoryWithNothingElseShowsTheEmptyView() {
        // An empty notifications array, with no other path served, leaves nothing to list.
        api.server.dispatcher = AssistViewModelTest.serving(mapOf("/v1/push/list" to EMPTY_PUSH_LIST))
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        val empty = activity.findViewById<View>(R.id.empty_view)
        waitFor { empty.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, empty.visibility)
        // The error view stays INVISIBLE, not GONE, while the empty view shows.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.error_view).visibility)
    }

    @Test
    fun aFailingServerShowsTheError() {
        // No path is served, so every request the list makes fails.
        api.server.dispatcher = AssistViewModelTest.serving(emptyMap())
        val activity = Robolectric.buildActivity(PushListActivity::class.java).setup().get()
        val error = activity.findViewById<View>(R.id.error_view)
        waitFor { error.visibility == View.VISIBLE }

        assertEquals(View.VISIBLE, error.visibility)
        val found = ArrayList<View>()
        // The error view must contain the app's error message string.
        error.findViewsWithText(found, activity.getString(R.string.push_list_error_msg), View.FIND_VIEWS_WITH_TEXT)
        assertTrue(found.isNotEmpty())
        // On error, the list content is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.list_content).visibility)
    }

    /** Taps the clickable card (its merged content) that shows [label]. */
    private fun tap(view: View, label: String): Boolean {
        // Searches depth first: the node itself if it has a click action and a Text entry equal to
        // the label, otherwise the first match among its children.
        fun find(node: SemanticsNode): SemanticsNode? =
            node.takeIf { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == label } }
                ?: node.children.firstNotNullOfOrNull { find(it) }
        // Each Compose view in the window is a ViewRootForTest with its own semantics tree, so all
        // of them are collected from the view hierarchy.
        fun roots(v: View): List<ViewRootForTest> =
            (if (v is ViewRootForTest) listOf(v) else emptyList()) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } } ?: emptyList())
        val node = roots(view).firstNotNullOfOrNull { find(it.semanticsOwner.rootSemanticsNode) } ?: return false
        // action returns the handler's Boolean, and a null action counts as not tapped.
        return node.config[SemanticsActions.OnClick].action?.invoke() ?: false
    }

    /** Compose lays out when drawn. */
    private fun draw(root: View) = root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))

    /**
     * Flattens TextView texts depth first. Only views now in the tree are read, so recycled rows
     * are missed.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * findViewsWithText matches views whose text contains [text], ignoring case. first throws if
     * no view matches.
     */
    private fun findRow(list: View, text: String): View =
        ArrayList<View>().also { list.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.first()

    /** Runs the main looper until [condition] holds (the list loads on the app's threads). */
    private fun waitFor(condition: () -> Boolean) = waitUntil(done = condition)

    private companion object {
        // No notifications and nothing else, the empty-view case.
        const val EMPTY_PUSH_LIST = """{"badgeUpdateTime":0,"badgeCacheDuration":60,"notifications":[]}"""
        // One day with one category and one item. The tests look for its dateString, categoryName,
        // title, timeString and url.
        const val PUSH_LIST = """{"badgeUpdateTime":1700000000,"badgeCacheDuration":60,"notifications":[{"date":"20261216","dateString":"12/16",
            "categoryList":[{"categoryId":"weather","categoryName":"Weather","items":[{"puid":"p1","title":"Heavy rain warning","imageUrl":"",
            "url":"https://weather.example/warn","timestamp":1700000000000,"timeString":"9:00","ult":{"ntcdate":"20261216","putype":"wx","puid":"p1"}}]}]}]}"""
        // Events are listed latest start first, so showing the soonest three needs ordering by
        // start time, not taking the first three served.
        const val UPCOMING_EVENTS = """{"events":{"event":[
            {"uid":"u4","folderId":1,"summary":"Trip","startTime":"20990104T100000","endTime":"20990104T110000","isShowTab":true},
            {"uid":"u3","folderId":1,"summary":"Meeting","startTime":"20990103T100000","endTime":"20990103T110000","isShowTab":true},
            {"uid":"u2","folderId":1,"summary":"Lunch","startTime":"20990102T100000","endTime":"20990102T110000","isShowTab":true},
            {"uid":"u1","folderId":1,"summary":"Dentist","startTime":"20990101T100000","endTime":"20990101T110000","isShowTab":true}]}}"""
        // Two prices; the card is expected to show Nikkei's price and NY Dow's changePrice, among
        // others.
        const val FINANCE = """{"priceTime":"15:00","prices":[{"name":"Nikkei","price":"38,000","changePrice":"+100","changeRate":"+0.3","changeColor":1},
            {"name":"NY Dow","price":"42,000","changePrice":"-50","changeRate":"-0.1","changeColor":-1}]}"""
        // localjis feeds the jis parameter of the card's link. title and advice are texts the card
        // shows.
        const val LAUNDRY = """{"advice":"Dries well","imageUrl":"","laundryIndex":80,"localjis":"13101","title":"Laundry: good"}"""
    }
}
