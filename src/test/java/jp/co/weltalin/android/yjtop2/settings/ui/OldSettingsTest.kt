/*
 * Checks that SettingActivity and SettingFortuneActivity size their windows from fractions of the
 * display. The expected sizes are computed from the same fraction resources and the current
 * display metrics, so they follow whatever display Robolectric provides. The settings window takes
 * the fractional width but keeps a MATCH_PARENT height, while the fortune screen opened from the
 * fortune menu takes both fractions.
 */
package jp.co.weltalin.android.yjtop2.settings.ui

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class OldSettingsTest {

    @Test
    fun theSettingsAndTheFortuneScreenResumeSizedFromTheScreen() {
        // Fortune setting 2 must appear as 日経 on the settings row and as the checked third row of
        // the fortune list.
        YJASharedPreferencesHelper.getInstance().setFortuneAc(2)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val metrics = settings.resources.displayMetrics
        // getFraction with the pixel width as base and 1 as pbase gives that fraction of the
        // width, for example 0.9 of 1080 is 972.0, which toInt truncates to 972.
        val width = settings.resources.getFraction(R.fraction.toptab_dialog_width_minor, metrics.widthPixels, 1).toInt()
        val height = settings.resources.getFraction(R.fraction.toptab_dialog_height_major, metrics.heightPixels, 1).toInt()
        assertEquals(width, settings.window.attributes.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, settings.window.attributes.height)
        assertEquals("日経", settings.findViewById<TextView>(R.id.setting_fortune_detail_text).text)

        settings.findViewById<ViewGroup>(R.id.setting_fortune_detail_menu).performClick()
        val opened = shadowOf(settings).nextStartedActivity
        val fortune = Robolectric.buildActivity(SettingFortuneActivity::class.java, opened).setup().get()
        assertEquals(width, fortune.window.attributes.width)
        assertEquals(height, fortune.window.attributes.height)
        val list = fortune.listView
        shadowOf(list).populateItems()
        // Row children are read by index: index 1 is the name text and index 2 the check box.
        val row = list.getChildAt(2) as ViewGroup
        assertEquals("日経", (row.getChildAt(1) as TextView).text)
        assertEquals(true, (row.getChildAt(2) as CheckBox).isChecked)
    }
}
