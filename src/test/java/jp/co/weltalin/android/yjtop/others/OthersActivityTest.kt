package jp.co.weltalin.android.yjtop.others

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.setting.SettingActivity
import jp.co.weltalin.android.yjtop.setting.SettingFragment
import jp.co.weltalin.android.yjtop.setting.video.VideoAutoPlaySettingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class OthersActivityTest {

    private fun RecyclerView.rowTexted(text: String): TextView {
        measure(1080, 4000)
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) as TextView }.first { it.text.toString() == text }
    }

    @Test
    fun theSettingsRowOfTheOthersMenuOpensTheSettingsListWhoseRowsOpenTheirScreens() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val others = Robolectric.buildActivity(OthersActivity::class.java, OthersActivity.createIntent(context)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        others.findViewById<RecyclerView>(R.id.recycler_view).rowTexted("設定").performClick()
        val intent = shadowOf(others).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, intent.component?.className)

        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root) is SettingFragment)
        settings.findViewById<android.view.View>(R.id.video_auto_play_row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root) is VideoAutoPlaySettingFragment)
    }

    @Test
    fun theSettingsScreenOpensTheScreenItsIntentNames() {
        val host = Robolectric.buildActivity(OthersActivity::class.java).setup().get()
        val settings = Robolectric.buildActivity(SettingActivity::class.java, SettingActivity.createIntent(host, 6)).setup().get()
        assertTrue(settings.supportFragmentManager.findFragmentById(R.id.activity_setting_root) is VideoAutoPlaySettingFragment)
    }
}
