/*
 * Plays a VideoMarketPlayer for a 30-second movie inside a 16:9 AutoPlayVideoContainer on the main
 * looper. The player's status and muted streams are recorded from the start and checked as whole
 * sequences at the end. Playing ten seconds then pausing must give a current time of 10000 ms.
 * Unmuting isn't checked; after mute, twenty more seconds must reach COMPLETED.
 */
package jp.co.weltalin.gyao.foundation.player

import android.content.Context
import android.os.Looper
import android.view.View.MeasureSpec
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import jp.co.weltalin.android.yjtop.video.AutoPlayVideoContainer
import jp.co.weltalin.gyao.foundation.player.Player.Status
import jp.co.weltalin.gyao.foundation.value.Media
import jp.co.weltalin.gyao.foundation.value.VideoMarketMovieInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideoMarketPlayerTest {

    @Test
    fun playsPausesMutesAndEndsInAVideoFrame() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val looper = shadowOf(Looper.getMainLooper())
        // The movie is 30000 ms long; the other arguments are passed as they stand.
        val player = VideoMarketPlayer(context, Media(VideoMarketMovieInfo("https://movie.invalid/1.m3u8", 30_000)), Player.Info(), true)
        val statuses = player.status.test()
        val muted = player.muted.test()
        // The container's ratio attributes are 16 and 9.
        val frame = AutoPlayVideoContainer(context, Robolectric.buildAttributeSet()
            .addAttribute(jp.co.weltalin.android.yjtop.R.attr.widthRatio, "16")
            .addAttribute(jp.co.weltalin.android.yjtop.R.attr.heightRatio, "9").build())
        frame.addView(player.view)
        // Width 1600 exactly with a height spec of 0 gives 1600 × 9 / 16 = 900.
        frame.measure(MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY), 0)
        assertEquals(900, player.view.measuredHeight)

        looper.idle()
        player.start()
        // Ten seconds of looper time plays 10000 ms of the movie.
        looper.idleFor(Duration.ofSeconds(10))
        player.pause()
        looper.idle()
        assertEquals(10_000, player.info.currentTimeMillis)
        assertEquals(30_000, player.info.durationMillis)
        assertTrue(player.info.isPrepared)

        player.mute()
        assertTrue(player.info.isMuted)
        player.start()
        // Resumed at 10000 ms, twenty more seconds reach the 30000 ms end.
        looper.idleFor(Duration.ofSeconds(20))

        // Buffering first, then each pause and start in call order, and COMPLETED at the end.
        statuses.assertValues(Status.BUFFERING, Status.PAUSED, Status.PLAYING, Status.PAUSED, Status.PLAYING, Status.COMPLETED)
        // Muted starts as false and mute() emits true once.
        muted.assertValues(false, true)
        player.release()
    }
}
