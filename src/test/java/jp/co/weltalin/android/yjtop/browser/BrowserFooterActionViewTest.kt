package jp.co.weltalin.android.yjtop.browser

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import jp.co.weltalin.android.yjtop.start.ComposeNodes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowserFooterActionViewTest {

    @Test
    fun footerBackForwardReloadAndWindowsReachItsListener() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val footer = BrowserFooterActionView(activity)
        val asked = mutableListOf<String>()
        footer.setActionItemClickListener(object : ActionItemClickListener {
            override fun onBackClick() { asked += "back" }
            override fun onForwardClick() { asked += "forward" }
            override fun onReloadClick() { asked += "reload" }
            override fun onShareClick() { asked += "share" }
            override fun onBookmarkClick() { asked += "bookmark" }
            override fun onTabsClick() { asked += "windows" }
        })
        activity.setContentView(footer)
        shadowOf(Looper.getMainLooper()).idle()

        listOf("戻る", "進む", "再読み込み", "ウィンドウ").forEach { assertTrue(it, ComposeNodes.click(footer, it)) }

        assertEquals(listOf("back", "forward", "reload", "windows"), asked)
    }
}
