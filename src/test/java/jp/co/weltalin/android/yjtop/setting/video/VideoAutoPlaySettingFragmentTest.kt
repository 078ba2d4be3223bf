/*
 * Checks that the video auto-play setting fragment stores the radio option the user picks where
 * VideoUtil reads the mode, and that a new fragment instance shows that option checked.
 */
package jp.co.weltalin.android.yjtop.setting.video

import android.widget.RadioButton
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode
import jp.co.weltalin.android.yjtop.video.VideoUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class VideoAutoPlaySettingFragmentTest {

    /**
     * Builds a fresh host activity and adds the fragment with commitNow, so its views exist before
     * the caller looks them up.
     */
    private fun open(): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, VideoAutoPlaySettingFragment()).commitNow()
    }

    @Test
    fun theChosenModeIsWhatVideoPlaybackReadsAndIsCheckedNextTime() {
        val first = open()
        // With nothing stored, the "isplay" option is the one checked.
        assertTrue(first.findViewById<RadioButton>(R.id.setting_videoplay_isplay).isChecked)

        first.findViewById<RadioButton>(R.id.setting_videoplay_wifi).performClick()

        assertEquals(VideoAutoPlayMode.WIFI, VideoUtil.getAutoPlayMode(first))
        // A second, separate activity: its checked state can only come from the stored mode, not
        // from the first view.
        assertTrue(open().findViewById<RadioButton>(R.id.setting_videoplay_wifi).isChecked)
    }
}
