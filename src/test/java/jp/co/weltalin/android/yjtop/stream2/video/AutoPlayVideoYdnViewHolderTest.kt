/*
 * Points the ad library at a mock server through the ads.server system property. The server
 * returns one ad whose VAST declares a 30-second linear creative, and the ad is loaded through
 * AdRetriever for the feed_video unit. The loaded ad is bound to a wide-layout holder. Its player
 * view is then driven through play, pause, mute and play again while the main looper's clock moves
 * on. The indexed listener, registered with index 3, must get exactly one end callback once the
 * clock passes the ad's duration. tearDown clears the property and shuts the server down.
 */
package jp.co.weltalin.android.yjtop.stream2.video

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.ads.AdRetriever
import jp.co.weltalin.android.yjtop.application.ads.AdService
import jp.co.weltalin.android.yjtop.common.ui.VisitedList
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import jp.co.weltalin.android.yjtop.video.VideoPlayerView
import jp.co.weltalin.gyao.foundation.player.Player
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A video ad in the feed: the row shows the ad the server gives, and its video plays, pauses, mutes and ends. */
@RunWith(RobolectricTestRunner::class)
class AutoPlayVideoYdnViewHolderTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer()
    /**
     * Runs queued main-thread work and moves the paused clock forward in fixed steps for the
     * playback checks below.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() {
        System.clearProperty("ads.server")
        server.shutdown()
    }

    @Test
    fun theFeedVideoPlaysPausesMutesAndEnds() {
        shadowOf(context).grantPermissions(android.Manifest.permission.INTERNET)
        // Set before DomainRegistry and AdRetriever are initialised below, so the ad requests go
        // to the mock server's /ads URL.
        System.setProperty("ads.server", server.url("/ads").toString())
        val vast = "<VAST><Ad id=\"v1\"><InLine><Creatives><Creative><Linear><Duration>00:00:30</Duration>" +
            "</Linear></Creative></Creatives></InLine></Ad></VAST>"
        // The single queued answer is a JSON array holding one ad object with title, text,
        // sponsor, video URL and the VAST above.
        server.enqueue(MockResponse().setBody(JSONArray().put(JSONObject().put("adId", "v1").put("title", "New car")
            .put("text", "Test drive").put("principal", "Motors").put("videoUrl", "https://movie.invalid/v1.mp4")
            .put("vastXml", vast)).toString()))
        DomainRegistry.init(context)
        AdRetriever.init(context)
        // The listener does nothing; the ad is read through the test observer returned by loadAds
        // instead.
        AdRetriever.instance.registerAdUnits(context, listOf("feed_video"), object : AdService.Listener {
            override fun onResponse(response: Response<AdList>) {}
        })
        val observer = AdRetriever.instance.loadAds("feed_video", "all").test()
        // loadAds answers asynchronously, so the test polls until the observer has a value. Both
        // single() calls fail if more than one answer arrives, or more than one ad is in it.
        waitUntil { observer.valueCount() > 0 }
        val ad = observer.values().single().body().list.single().data

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val holder = AutoPlayVideoYdnViewHolder.create(LayoutInflater.from(activity), FrameLayout(activity),
            AutoPlayVideoYdnViewHolder.LayoutType.WIDE)
        val ended = mutableListOf<Int>()
        // The index 3 passed with the listener is what onPlaybackEnd must report back.
        holder.setIndexedListener(object : VideoPlayerView.IndexedListener {
            override fun onPlaybackEnd(index: Int) { ended.add(index) }
        }, 3)
        holder.bind(ad, "pos1", VisitedList.getInstance(), "all")
        val view = holder.view
        assertEquals("New car", view.findViewById<TextView>(R.id.stream_item_title).text.toString())
        assertEquals("Motors", view.findViewById<TextView>(R.id.stream_ad_sponsor).text.toString())

        view.play()
        // The first play runs for 10 of the ad's 30 seconds, so the video is still playing.
        looper.idleFor(Duration.ofSeconds(10))
        assertTrue(view.isPlaying)
        view.pause()
        // idle runs the work queued by pause without moving the clock.
        looper.idle()
        assertFalse(view.isPlaying)
        assertEquals(Player.Status.PAUSED, view.playbackState)
        view.mute()
        assertTrue(view.isMuted)
        view.play()
        // Playing again for 20 more seconds reaches 10 + 20 = 30 seconds, the VAST duration, so
        // playback must be COMPLETED and the end reported once.
        looper.idleFor(Duration.ofSeconds(20))
        assertEquals(Player.Status.COMPLETED, view.playbackState)
        assertEquals(listOf(3), ended)
    }
}
