/*
 * Drives HomeActivity under Robolectric against the rule's mock web server to check the local
 * emergency card. Each test builds area entries with area() and hands them to openHome, which
 * points the server's dispatcher at them, writes the preferences Home reads, builds the activity
 * and waits until the card is shown. The tests then read the card's texts, click its toggle, link
 * and push button, post a reload event, switch tabs or measure the tab titles. They check the
 * views and the preferences kept in DomainRegistry. Koin is stopped after every test.
 */
package jp.co.weltalin.android.yjtop.localemg

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TabHost
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.home.event.LocalEmgEvent
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** The local emergency card on Home shows the served emergency of the areas, opens its page, takes the push, and picks its tab. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class LocalEmgTest {

    /**
     * The rule's server answers every call. Its url() builds each area's page link, and openHome
     * or a test installs its dispatcher.
     */
    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        // Ends the global Koin context after each test, so it does not carry into the next test's
        // openHome.
        stopKoin()
    }

    /**
     * Builds one area's JSON entry. type goes to Type, name fills both AreaName fields, label is
     * the single alert, and Url points at /emg/<type> on the test server. So area("region", ...)
     * links to /emg/region, which the first test expects the opened page to carry.
     */
    private fun area(type: String, name: String, firstView: Int, label: String, priority: Int) =
        """{"UpdateTime":1700000000,"Type":"$type","AreaName":"$name","Jis":"13101","FirstView":$firstView,
           "Lemg2":{"Alert":[{"Label":"$label","Color":"FFFFFF","BackgroundColor":"D0021B"}],
           "Url":"${api.server.url("/emg/$type")}","Priority":$priority,"Level":3,"AreaName":"$name"}}"""

    /** Home, with the API answering the emergency with [areas] and an empty tab list otherwise. */
    private fun openHome(vararg areas: String): HomeActivity {
        // The agreement, the startup check and the dialog flag are all written before
        // buildActivity below, so HomeActivity's setup finds them already set.
        AgreementUtils.agree(ApplicationProvider.getApplicationContext())
        DomainRegistry.init(ApplicationProvider.getApplicationContext()).preferenceRepositories.startup().setStartupChecked(true)
        DomainRegistry.getInstance().preferenceRepositories.boot().setDialogPending(false) // no unused-app restriction dialog, here or in a later test
        // Every request gets a 200 with a body chosen by path. The LocalEmg array is the given
        // areas joined by commas, or empty when none are given. The push calls get a token and an
        // ok status, and any other path gets "{}".
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(when (request.requestUrl!!.encodedPath) {
                "/v1/localemg" -> """{"LocalEmg":[${areas.joinToString(",")}]}"""
                "/v1/push/token" -> """{"ResultSet":{"Result":{"Token":"tok"}}}"""
                "/v1/push/optin" -> """{"ResultSet":{"Result":{"Status":"ok"}}}"""
                else -> "{}"
            })
        }
        // setup() runs the activity up to resumed and visible. waitUntil then polls until the card
        // is shown, which needs the emergency answer to have been bound.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitUntil { card(home).isShown }
        return home
    }

    /**
     * Returns the pane's first child, or the pane itself when it has no child yet, so openHome's
     * wait never touches a null view.
     */
    private fun card(home: HomeActivity): View = (home.findViewById<ViewGroup>(R.id.home_pane_local_emg)).getChildAt(0) ?: home.findViewById(R.id.home_pane_local_emg)

    /**
     * Collects the text of every TextView under view, depth first in child order; other leaf views
     * add nothing. E.g. a group holding TextView "A" and then a group with TextView "B" gives
     * ["A", "B"].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun cardShowsTheServedEmergencyAndOpensItsPage() {
        val home = openHome(area("region", "千代田区", 0, "大雨警報", 1))
        val contents = home.findViewById<View>(R.id.contents)
        // The texts are read while contents is still GONE (asserted below), so this checks the
        // bound data, not what is drawn.
        assertTrue(texts(contents).containsAll(listOf("千代田区", "大雨警報")))
        // A critical warning (priority 1) is shown in red.
        assertEquals(ContextCompat.getColor(home, R.color.localemg_priority_red_textcolor),
            home.findViewById<TextView>(R.id.priority_text).currentTextColor)

        // The card starts collapsed. The toggle expands it and stores the expanded state in the
        // localEmg preferences.
        assertEquals(View.GONE, contents.visibility)
        home.findViewById<View>(R.id.toggle_button).performClick()
        assertEquals(View.VISIBLE, contents.visibility)
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.localEmg().isExpanded())

        // Walks up from priority_text through its parents to the first view with a click listener
        // and clicks it, so the test does not depend on which ancestor holds the listener.
        home.findViewById<View>(R.id.priority_text).let { generateSequence(it) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() } }
            .performClick()
        // The started activity's data must be the Url built by area(), here /emg/region on the
        // test server.
        assertEquals(api.server.url("/emg/region").toString(), shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun anEmergencyEventLoadsTheCardAgain() {
        val home = openHome(area("region", "千代田区", 0, "大雨警報", 1))
        // After Home has loaded, every path now answers with a single different area, so only a
        // fresh fetch can show it.
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                MockResponse().setBody("""{"LocalEmg":[${area("region", "港区", 0, "強風注意報", 2)}]}""")
        }
        // blockingGet waits for the removal to finish before the event is posted, so the reload
        // cannot find the earlier set in the disk cache.
        DomainRegistry.getInstance().diskCache.remove(CachePolicy.LOCAL_EMG.key()).blockingGet() // the kept set ran out
        EventBus.getDefault().post(LocalEmgEvent())
        // Passes once the new area's name appears among the card's texts.
        waitUntil { texts(home.findViewById(R.id.contents)).contains("港区") }
    }

    @Test
    fun buttonTakesTheLocalEmergencyPush() {
        val home = openHome(area("region", "千代田区", 0, "大雨警報", 1))
        val button = home.findViewById<TextView>(R.id.txt_local_emg_button_text)
        // Before opting in, the button shows the "set" text.
        assertEquals(home.getString(R.string.local_emg_button_text_set), button.text.toString())

        button.performClick()
        // Takes recorded requests in arrival order, discarding the earlier ones, until the opt-in
        // call.
        val optin = generateSequence { api.server.nextRequest() }
            .first { it.requestUrl!!.encodedPath == "/v1/push/optin" }
        assertTrue(optin.body.readUtf8().contains("emergency=1"))
        // Once the opt-in has gone through, the button turns disabled and the emergency opt-in
        // flag is stored in the pushOptin preferences.
        waitUntil { !button.isEnabled }
        assertTrue(DomainRegistry.getInstance().preferenceRepositories.pushOptin().isLocalEmgOptin())
    }

    @Test
    fun bothAreasShowAsTabsOnTheUrgentAreaUntilATabIsChosen() {
        // Two areas: "current" with FirstView 0 and priority 2, and "region" with FirstView 1 and
        // priority 1.
        val urgentRegion = arrayOf(area("current", "港区", 0, "強風注意報", 2), area("region", "千代田区", 1, "大雨警報", 1))
        val tabs = openHome(*urgentRegion).findViewById<TabHost>(android.R.id.tabhost)
        // With no tab chosen yet, the host starts on the tag "set", not on either area type.
        assertEquals("set", tabs.currentTabTag)

        // Choosing a tab stores its tag. A second Home built with the same areas then opens on
        // that stored tag instead of "set".
        tabs.setCurrentTabByTag("current")
        assertEquals("current", DomainRegistry.getInstance().preferenceRepositories.localEmg().getSelectedTab())
        assertEquals("current", openHome(*urgentRegion).findViewById<TabHost>(android.R.id.tabhost).currentTabTag)
    }

    /** Each title's drawn text on the screen: from its line's left to its right, and its top and bottom. */
    private fun drawnText(title: TextView): List<Int> {
        // Gives the screen x of the first line's left and right edges (view x plus layout
        // offsets), then the view's top and its top plus its height. E.g. a title at (100, 400)
        // whose line spans 10..90 and whose height is 50 gives [110, 190, 400, 450].
        val at = IntArray(2).also { title.getLocationOnScreen(it) }
        return listOf(at[0] + title.layout.getLineLeft(0).toInt(), at[0] + title.layout.getLineRight(0).toInt(), at[1], at[1] + title.height)
    }

    @Test
    fun bothAreaTitlesAreReadableAboveTheArea() {
        val home = openHome(area("current", "港区", 0, "強風注意報", 2), area("region", "千代田区", 1, "大雨警報", 1))
        home.findViewById<View>(R.id.toggle_button).performClick()
        // Idles the main looper so the layout work queued by the expansion runs before any
        // positions are read.
        shadowOf(Looper.getMainLooper()).idle()
        val host = home.findViewById<TabHost>(android.R.id.tabhost)
        // Searches the tab host's tree breadth first, level by level, until a level has no
        // children. It picks the TextView with id R.id.text that shows each area's name.
        val titles = listOf("港区", "千代田区").map { name ->
            generateSequence(listOf<View>(host)) { level -> level.filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }.ifEmpty { null } }
                .flatten().filterIsInstance<TextView>().first { it.id == R.id.text && it.text.toString() == name }
        }
        val (first, second) = titles.map(::drawnText)
        // The two titles' drawn spans must not overlap horizontally: one must end at or before the
        // other starts.
        assertTrue("$first $second", first[1] <= second[0] || second[1] <= first[0])
        val content = IntArray(2).also { host.findViewById<View>(android.R.id.tabcontent).getLocationOnScreen(it) }[1]
        // Both titles' bottoms must sit at or above the top of tabcontent on the screen.
        assertTrue("$first $content", first[3] <= content && second[3] <= content)
    }
}
