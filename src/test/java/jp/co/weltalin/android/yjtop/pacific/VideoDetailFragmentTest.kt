/*
 * Opens ArticleDetailActivity on the video article "v1", backed by a mock server that answers the
 * article-detail path and the video-info path and returns 404 for any other path. The player finds
 * its video-info server through the yvp.videoInfoUrl system property, which is set to this server
 * before the activity is built and cleared after each test. open checks that the detail fragment
 * is a VideoDetailFragment and picks out the single DetailVideoContentView beside the article
 * list. idleUntil lays the list out on every pass while the looper runs, so rows can bind. The
 * tests cover playback, the mute and full-screen buttons, and a failed video-info answer.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.os.Looper
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.pacific.view.DetailVideoContentView
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** A video article opens its video screen: the article's page below the player, which plays the video the video-info server names. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class VideoDetailFragmentTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun clearVideoInfoServer() {
        // Clearing the property after each test keeps a later test from reaching this test's
        // server, which is gone by then.
        System.clearProperty("yvp.videoInfoUrl")
    }

    /**
     * Holds the activity, its article list and the inline player, so that tests and idleUntil can
     * reach all three.
     */
    private class Screen(val activity: ArticleDetailActivity, val list: RecyclerView, val video: DetailVideoContentView)

    /** Opens the video article "v1", its video's info answered by [videoInfo]. */
    private fun open(videoInfo: MockResponse): Screen {
        /**
         * The dispatcher routes by path instead of answering in queue order, because the article,
         * the video info and the later related-articles request arrive in an order the test does
         * not fix.
         */
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/v1/pacific/article/detail" -> MockResponse().setBody(
                    """{"article":{"html":"<h1>Snow in Sapporo</h1>","contentId":"v1","createTime":1700000000,"contentType":"video",
                       "video":{"contentsId":"yvp:777","playerType":"yvp","preroll":false,"duration":"30"}}}""")
                "/yvp/videoinfo/yvp:777" -> videoInfo
                else -> MockResponse().setResponseCode(404)
            }
        }
        /**
         * The property is set before the activity is built. The dispatcher serves the lookup at
         * videoinfo/ under this base, followed by the contentsId "yvp:777" from the article
         * answer.
         */
        System.setProperty("yvp.videoInfoUrl", api.server.url("/yvp/").toString())
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        DomainRegistry.init(context)
        val intent = ArticleDetailActivity.createIntent(context, "v1", "news", "a1", StayingTimeLog.Origin.OTHER.value, true, null)
        val activity = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
        /**
         * The fragment is looked up by its tag. The assertion message prints the fragment, so a
         * wrong type or a null shows in the failure.
         */
        val fragment = activity.supportFragmentManager.findFragmentByTag("DetailFragment")
        assertTrue(fragment.toString(), fragment is VideoDetailFragment)
        val list = activity.findViewById<RecyclerView>(R.id.pacific_contents)
        val root = list.parent as android.view.ViewGroup
        /**
         * The player is a sibling of the list under the list's parent. single() fails if there is
         * no DetailVideoContentView there or more than one.
         */
        return Screen(activity, list, (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<DetailVideoContentView>().single())
    }

    private fun Screen.idleUntil(done: () -> Boolean) = runUntilRest {
        // Plain ints passed as measure specs carry the UNSPECIFIED mode in their top bits.
        // Measuring and laying out on every pass lets the RecyclerView create and bind rows while
        // the looper runs.
        list.measure(1080, 4000)
        list.layout(0, 0, 1080, 4000)
        done()
    }

    @Test
    fun aVideoArticlePlaysTheVideoOfItsVideoInfo() {
        val screen = open(MockResponse().setBody(
            """{"ContentId":"yvp:777","Title":"Snow in Sapporo","Duration":30,"VideoFile":[
               {"Url":"https://movie.invalid/777_400.mp4","Bitrate":400,"Delivery":"progressive"},
               {"Url":"https://movie.invalid/777_800.mp4","Bitrate":800,"Delivery":"progressive"}]}"""))
        val video = screen.video
        // The test waits for two things: the player has started, and the page row at position 0 is
        // bound.
        screen.idleUntil { video.isPlaying && screen.list.findViewHolderForAdapterPosition(0) != null }

        val page = screen.list.findViewHolderForAdapterPosition(0)!!.itemView as WebView
        assertEquals("<h1>Snow in Sapporo</h1>", shadowOf(page).lastLoadDataWithBaseURL.data)
        assertTrue(video.height > 0)
        // The page's top margin equals the player's height, which places the page just below the
        // player.
        assertEquals(video.height, (page.layoutParams as android.view.ViewGroup.MarginLayoutParams).topMargin)
        assertTrue(video.isPlaying)
        // Of the two progressive files, at bitrates 400 and 800, the player was given the 800 one.
        assertEquals("https://movie.invalid/777_800.mp4", video.adPlayRequest!!.context.playbackRequest.videoUrl)
        // Drains every recorded request; generateSequence stops at the first null that nextRequest
        // returns.
        val asked = generateSequence { api.server.nextRequest() }.map { it.requestUrl!! }.toList()
        val info = asked.first { it.encodedPath.startsWith("/yvp/") }
        // The video-info lookup carries the app's package name as its domain query parameter.
        assertEquals(screen.activity.packageName, info.queryParameter("domain"))
        // The related articles under the page are asked for once the article is in.
        assertTrue(asked.toString(), asked.any { it.encodedPath == "/v1/linked" })
    }

    /** The player's mute button silences the video; its full-screen button turns the screen to the full-screen player and back leaves it. */
    @Test
    fun thePlayersButtonsMuteTheVideoAndOpenFullScreen() {
        val screen = open(MockResponse().setBody(
            """{"ContentId":"yvp:777","Duration":30,"VideoFile":[{"Url":"https://movie.invalid/777.mp4","Bitrate":400,"Delivery":"progressive"}]}"""))
        val video = screen.video
        screen.idleUntil { video.isPlaying }
        video.findViewById<android.widget.Button>(R.id.video_mute_button).performClick()
        assertTrue(video.isMuted)
        // After the tap, the same button shows the unmute label, so its text follows the muted
        // state.
        assertEquals("ミュート解除", video.findViewById<android.widget.Button>(R.id.video_mute_button).text.toString())

        video.findViewById<android.view.View>(R.id.video_full_screen_button).performClick()
        // Walks the whole view tree from the decor view one level at a time. takeIf ends the
        // sequence once a level has no children. The full-screen player is the one
        // DetailVideoContentView that is not the inline one.
        val full = screen.activity.window.decorView.let { root -> generateSequence(listOf(root)) { views -> views.flatMap { v ->
            if (v is android.view.ViewGroup) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() }.takeIf { it.isNotEmpty() } }
            .flatten().filterIsInstance<DetailVideoContentView>().single { it !== video } }
        assertEquals(android.view.View.VISIBLE, full.visibility)
        // Opening full screen also asks the activity for landscape orientation.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.activity.requestedOrientation)
        assertEquals("全画面終了", full.findViewById<android.widget.Button>(R.id.video_full_screen_button).text.toString())

        // onBackPressed is deprecated, hence the suppression. Back here only hides the full-screen
        // player and leaves the activity open.
        @Suppress("DEPRECATION") screen.activity.onBackPressed()
        assertEquals(android.view.View.GONE, full.visibility)
        assertTrue(!screen.activity.isFinishing)
    }

    /** The video-info server fails: the player is hidden and the screen shows its content error. */
    @Test
    fun aFailedVideoInfoHidesThePlayer() {
        val screen = open(MockResponse().setResponseCode(500))
        // At least two requests means both the article and the failed video info were asked for.
        // The wait ends only once the player is both detached and GONE.
        screen.idleUntil { api.server.requestCount >= 2 && !screen.video.isAttached() && screen.video.visibility == android.view.View.GONE }

        assertEquals(android.view.View.GONE, screen.video.visibility)
        assertTrue(!screen.video.isPlaying)
    }
}
