/*
 * Stores 関東 with id 3 as the TV lineup area and opens SettingTvLineupActivity, which must show and
 * check that area in its third row while the first two stay unchecked. Clicking position 4 must
 * save id 5 named 近畿 and finish the screen.
 */
package jp.co.weltalin.android.yjtop2.settings.ui

import android.widget.CheckBox
import android.widget.TextView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
class SettingTvLineupActivityTest {

    @Test
    fun theChosenAreaIsCheckedAndATappedOneIsSaved() {
        val settings = YJASharedPreferencesHelper.getInstance()
        settings.setTvLineupSelectedLocation("関東", 3)
        val controller = Robolectric.buildActivity(SettingTvLineupActivity::class.java).setup()
        val screen = controller.get()
        val list = screen.listView
        shadowOf(list).populateItems()

        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals("関東", rows[2].findViewById<TextView>(R.id.text1).text)
        // The row index is the id minus one, so id 3 sits at index 2 and is the only checked box
        // among the first three; likewise position 4 saves id 5.
        assertEquals(listOf(false, false, true), rows.take(3).map { it.findViewById<CheckBox>(R.id.checkbox1).isChecked })

        shadowOf(list).performItemClick(4)
        assertEquals(5, settings.tvLineupSelectedLocationId)
        assertEquals("近畿", settings.tvLineupSelectedLocationName)
        assertTrue(screen.isFinishing)
        // The controller is taken through pause, stop and destroy so the finishing screen's
        // teardown runs within this test.
        controller.pause().stop().destroy()
    }
}
