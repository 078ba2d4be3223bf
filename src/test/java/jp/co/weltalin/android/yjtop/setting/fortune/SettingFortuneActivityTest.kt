/*
 * Checks the fortune setting path. ToolRouter, owned by a fragment added to a plain
 * FragmentActivity, starts the setting screen, and the test builds SettingFortuneActivity from the
 * intent it recorded. A click on a list row saves the sign in the lifetool preferences. A new
 * activity built from the same intent must then show that row checked.
 */
package jp.co.weltalin.android.yjtop.setting.fortune

import android.widget.CheckedTextView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode
import jp.co.weltalin.android.yjtop.toolaction.ToolRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SettingFortuneActivityTest {

    /**
     * A ListView has no child rows until it is measured and laid out, so this lays it out at a
     * fixed 1080 by 1920 before reading each row's text1 view.
     */
    private fun ListView.rows(): List<CheckedTextView> {
        measure(1080, 1920)
        layout(0, 0, 1080, 1920)
        return (0 until childCount).map { getChildAt(it).findViewById(R.id.text1) }
    }

    @Test
    fun theFortuneToolWithoutASignOpensTheSettingWhereAChosenSignIsSavedAndChecked() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // ToolRouter is given a fragment attached to the host; commitNow attaches it before the
        // router runs.
        val owner = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, "tools").commitNow() }
        ToolRouter(owner).openFortuneSetting()
        val intent = shadowOf(host).nextStartedActivity

        val screen = Robolectric.buildActivity(SettingFortuneActivity::class.java, intent).setup()
        val list = screen.get().findViewById<ListView>(R.id.fortune_list)
        assertEquals("設定しない", list.rows()[0].text.toString())
        // The click at position 5, id 5, saves AstrologyCode.LEO, as the preference check below
        // shows.
        list.performItemClick(list.getChildAt(5), 5, 5L)

        assertEquals(AstrologyCode.LEO, DomainRegistry.getInstance().preferenceRepositories.lifetool().getAstrologyCode())
        screen.pause().stop().destroy()
        val reopened = Robolectric.buildActivity(SettingFortuneActivity::class.java, intent).setup().get()
        val rows = reopened.findViewById<ListView>(R.id.fortune_list).rows()
        assertEquals("しし座", rows[5].text.toString())
        // The saved row has a check mark drawable and row 0 has none.
        assertNotNull(rows[5].checkMarkDrawable)
        assertNull(rows[0].checkMarkDrawable)
    }
}
