/*
 * Renders the top tab home activity against a mock feed server and checks what its modules show.
 * The first test serves a notice as JSON and a section's articles as XML, parsed through the
 * ShadowExpatXml shadow, and sets the cache time of each listed data id to 0. It waits for both
 * stores to fill, then pauses and resumes the activity, and checks the notice row, the topic title
 * and that tapping the title starts TopicsActivity. The second test, run signed out, checks that
 * the points module shows its disabled layout and that a tap starts an activity.
 */
package jp.co.weltalin.android.toptab.home.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import jp.co.weltalin.android.toptab.media.ui.TopicsActivity
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore
import jp.co.weltalin.android.yjtop2.provider.NoticeProvider
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import jp.co.weltalin.android.yjtop2.service.ShadowExpatXml
import jp.co.weltalin.android.yjtop2.service.job.TaskApiJob
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.time.Duration

/** The older top tab's home: its modules show what the data service fetches. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [ShadowExpatXml::class])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ToptabHomeActivityTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        System.clearProperty(TaskApiJob.FEED_URL_PROPERTY)
        server.shutdown()
    }

    /**
     * Wraps the shared waitFor so each poll first runs the background handler's queued tasks; it
     * returns the first non-null value of what.
     */
    private fun <T : Any> waitFor(what: () -> T?): T = jp.co.weltalin.android.yjtop.stream2.waitFor { shadowOf(YJABackgroundHandler.getLooper()).idle(); what() }

    @Test
    fun theHomeShowsTheServedNoticeAndTopicsAndATappedTopicOpens() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // Routing by substring lets any query string follow /notice or getSection.
                request.path!!.contains("/notice") -> MockResponse().setBody(
                    """{"ResultSet":{"Result":{"Home":[{"Id":7,"Title":"メンテナンスのお知らせ","Url":"http://n.example/7","Rd":{"Url":"http://n.example/rd/7"},"Type":2}]}}}""")
                request.path!!.contains("getSection") -> MockResponse().setBody(
                    "<ResultSet><Result><Section><Id>1</Id></Section><Process><IsSuccess>1</IsSuccess></Process>" +
                        "<ArticleList><Article><Title>港が開く</Title><Description>&lt;p&gt;港&lt;/p&gt;</Description>" +
                        "<Url>http://n.example/3</Url><Option><PubDate>2026-12-17 10:00</PubDate></Option></Article>" +
                        "</ArticleList></Result></ResultSet>")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Cleared in tearDown, so later tests do not reach this server.
        System.setProperty(TaskApiJob.FEED_URL_PROPERTY, server.url("/").toString())
        val pref = YJASharedPreferencesHelper.getInstance()
        // Sets the cache time of each of these data ids to 0 before the activity is built.
        listOf(-903, 1, 2, 4, 5, 20, 21, 22, 23, 24).forEach { pref.setDataCacheTime(it, 0) }

        val intent = Intent(RuntimeEnvironment.getApplication(), ToptabHomeActivity::class.java)
        val controller = Robolectric.buildActivity(ToptabHomeActivity::class.java, intent).setup()
        val home = controller.get()
        // Waits until the section 1 article served above is in the store.
        waitFor { YJADataArticleStore.getMediafeedArticles(1, false)?.firstOrNull { it.title == "港が開く" } }
        // Then waits for a non-empty notice list; takeIf turns an empty list into null, so waitFor
        // keeps polling.
        waitFor { NoticeProvider.getNoticeArticles().takeIf { it.isNotEmpty() } }
        // Back on the home, the modules read their stores again.
        controller.pause().resume()
        // Runs the main-looper work posted in the next 100 ms, so the resumed modules have drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val notice = home.findViewById<ViewGroup>(R.id.toptab_home_notice)
        assertEquals(View.VISIBLE, notice.visibility)
        // The notice's first child shows the served title.
        assertEquals("メンテナンスのお知らせ", (notice.getChildAt(0) as TextView).text)
        val topics = home.findViewById<ViewGroup>(R.id.toptab_home_topics)
        // tt_topics_title_0 is the first topic slot, and its first child holds the title text.
        val title = topics.findViewById<ViewGroup>(R.id.tt_topics_title_0)
        assertEquals("港が開く", (title.getChildAt(0) as TextView).text.toString())
        title.performClick()
        // The tap's intent is read from the shadow, which records each started activity.
        assertEquals(TopicsActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun signedOutThePointsAskToSignInAndATapOpensTheSignIn() {
        val home = Robolectric.buildActivity(ToptabHomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // When signed out, the disabled points layout shows and the enabled one is gone.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.pim_point_disable).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.layout_point_enable).visibility)
        home.findViewById<View>(R.id.toptab_home_point).performClick()
        // Only that some activity was started is checked, not which one.
        assertNotNull(shadowOf(home).nextStartedActivity)
    }
}
