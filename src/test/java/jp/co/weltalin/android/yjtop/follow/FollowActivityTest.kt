/*
 * Robolectric tests of the follow tab, using SignInTestSupport for its mock server, context and
 * stored login. setUp points RemoteApi's URL property at that server, accepts the agreement, marks
 * the startup check as done and pauses the Choreographer. tearDown undoes these in reverse and
 * shuts the server down. Each test sets the server's dispatcher to fixed theme-list JSON and
 * drives the follow page's WebViewClient with app-scheme URLs. It then builds the activity that
 * was started and checks its content, using waitFor to draw the window so Compose content lays
 * out.
 */
package jp.co.weltalin.android.yjtop.follow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.RadioButton
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.home.HomeActivity
import jp.co.weltalin.android.yjtop.preinstall.AgreementUtils
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.yconnect.SignInTestSupport
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

/** The follow tab: opened by the home tab bar's follow tap, it shows the follow page; its links open the theme search and the list of the followed themes. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FollowActivityTest : SignInTestSupport() {

    @Before
    fun setUp() {
        setUpServer()
        // System properties last for the whole JVM, so tearDown clears this one again before later
        // tests run.
        System.setProperty(RemoteApi.API_URL_PROPERTY, server.url("/").toString())
        AgreementUtils.agree(context)
        DomainRegistry.init(context).preferenceRepositories.startup().setStartupChecked(true)
        // The page's spinner animates until the page has loaded: frames come only as the test's clock steps, not on
        // every looper run (which would then never end).
        ShadowChoreographer.setPaused(true)
    }

    @After
    fun tearDown() {
        stopKoin()
        System.clearProperty(RemoteApi.API_URL_PROPERTY)
        tearDownServer()
    }

    @Test
    fun followTapOpensTheFollowTabShowingTheFollowPage() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.tab_root_view_follow).performClick()
        val intent = shadowOf(home).nextStartedActivity
        // The follow tap only starts an intent; the test builds FollowActivity from that intent
        // itself.
        assertEquals(FollowActivity::class.java.name, intent.component!!.className)

        val follow = Robolectric.buildActivity(FollowActivity::class.java, intent).setup().get()
        val webView = webView(follow)
        assertEquals(server.url("/follow").toString(), shadowOf(webView).lastLoadedUrl)
        assertTrue(follow.findViewById<RadioButton>(R.id.tab_follow).isChecked)
        // The follow sheet over the tab stays closed, below the screen, until something opens it.
        val sheet = follow.findViewById<View>(R.id.bottom_sheet_background)
        // Checking the parent's height first keeps the second check from passing on an unmeasured
        // view, where a height of 0 and a top of 0 would satisfy top >= height.
        assertTrue((sheet.parent as View).height > 0 && sheet.top >= (sheet.parent as View).height)
    }

    @Test
    fun thePageLinksOpenTheThemeSearchAndTheFollowedThemes() {
        storeLogin("user1")
        server.dispatcher = object : Dispatcher() {
            // Only page 1 of the followed-themes path is answered, with two themes; every other
            // request gets a 404.
            override fun dispatch(request: RecordedRequest) = if (request.path == "/v1/follow/themes?page=1") MockResponse().setBody(
                """{"ResultSet":{"@totalResultsReturned":2,"@totalResultsAvailable":2,"@firstResultPosition":1,"Result":[""" +
                    listOf("Baseball", "Tennis").joinToString(",") {
                        """{"Id":"$it","Name":"$it","ImageUrl":"https://i.example/$it.png","UpdateTime":"1","IsFollow":1,"FollowUserNum":5}"""
                    } + "]}}"
            ) else MockResponse().setResponseCode(404)
        }
        val follow = Robolectric.buildActivity(FollowActivity::class.java).setup().get()
        val webView = webView(follow)
        // Calls the client as the WebView would for a tapped link. idleFor then moves the paused
        // clock 20 ms, so work posted with a delay of up to that much runs before the started
        // activity is read.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, FollowScreenTest.request("yjtopapp://searchtheme"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertEquals(SearchThemeActivity::class.java.name, shadowOf(follow).nextStartedActivity.component!!.className)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, FollowScreenTest.request("yjtopapp://followlist"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        val intent = shadowOf(follow).nextStartedActivity
        assertEquals(FollowListActivity::class.java.name, intent.component!!.className)

        val list = Robolectric.buildActivity(FollowListActivity::class.java, intent).setup().get()
        val root = list.window.decorView
        // Compose text appears only after frames are drawn, so waitFor keeps drawing until both
        // theme names are listed. The assertion then also requires the screen title, and its
        // message prints the texts that were found.
        waitFor(root) { ComposeNodes.texts(root).containsAll(listOf("Baseball", "Tennis")) }
        assertTrue(ComposeNodes.texts(root).toString(), ComposeNodes.texts(root).containsAll(listOf("フォロー一覧", "Baseball", "Tennis")))
    }

    @Test
    fun aThemeSearchLinkWithAWordShowsTheThemesOfThatWord() {
        server.dispatcher = object : Dispatcher() {
            // Only the search for "ball" on page 1 is answered.
            override fun dispatch(request: RecordedRequest) = if (request.path == "/v1/follow/themes/search?query=ball&page=1") MockResponse().setBody(
                """{"ResultSet":{"@totalResultsReturned":1,"@totalResultsAvailable":1,"@firstResultPosition":1,"Result":[""" +
                    """{"Id":"Baseball","Name":"Baseball","ImageUrl":"https://i.example/b.png","UpdateTime":"1","IsFollow":0,"FollowUserNum":5}]}}"""
            ) else MockResponse().setResponseCode(404)
        }
        val follow = Robolectric.buildActivity(FollowActivity::class.java).setup().get()
        val webView = webView(follow)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, FollowScreenTest.request("yjtopapp://searchtheme?query=ball"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

        val search = Robolectric.buildActivity(SearchThemeActivity::class.java, shadowOf(follow).nextStartedActivity).setup().get()
        assertEquals("ball", search.findViewById<EditText>(R.id.search_theme_query_text).text.toString())
        val list = search.findViewById<ListView>(R.id.follow_edit_list)
        // Because the ListView has header views it wraps its adapter, so the count is read from
        // the wrapped adapter to leave the headers out.
        val results = (list.adapter as HeaderViewListAdapter).wrappedAdapter
        waitUntil { results.count >= 1 }
        // With a null convertView, getView inflates a fresh row for result 0.
        assertEquals("Baseball", results.getView(0, null, list).findViewById<TextView>(R.id.follow_theme_name).text.toString())
    }

    private fun webView(follow: FollowActivity): FollowWebView {
        val root = follow.window.decorView
        waitFor(root) { follow.findViewById<View>(R.id.follow_web_view) != null }
        return follow.findViewById(R.id.follow_web_view)
    }

    /** Runs the main looper, drawing [root] as a frame would (Compose lays out when drawn), until [condition] holds or the app rests. */
    private fun waitFor(root: View, condition: () -> Boolean) = waitUntil {
        // createBitmap throws for a zero width or height, so a root not yet laid out at 0×0 is
        // drawn into a 1×1 bitmap instead.
        root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)))
        condition()
    }
}
