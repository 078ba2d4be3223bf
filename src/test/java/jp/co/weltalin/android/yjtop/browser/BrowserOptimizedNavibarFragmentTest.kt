/*
 * Checks that a navigation bar built by BrowserOptimizedNavibarFragment.Builder for a page type
 * shows the given title and shows its button with the given label. It also checks that the button
 * runs the given action when tapped. The fragment is added to a set-up browser activity so that
 * its layout exists before the views are read.
 */
package jp.co.weltalin.android.yjtop.browser

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.page.PageType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowserOptimizedNavibarFragmentTest {
    @Before
    fun setUpStart() = startChecked()

    @Test
    fun pageNavibarShowsItsTitleAndButtonAndTheButtonRunsItsAction() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val activity = Robolectric.buildActivity(
            BrowserActivity::class.java,
            BrowserIntents.createIntent(context, "https://weather.portal.example/")
        ).setup().get()
        // Counts the action's runs; the single click below must leave it at exactly 1.
        var tapped = 0
        val navibar = BrowserOptimizedNavibarFragment.Builder(PageType.WEATHER)
            .setTitleText(R.string.common_error_title)
            .setButton(R.string.common_error_ok_btn, 0) { tapped++ }
            .build()

        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, navibar).commitNow()
        val view = navibar.requireView()
        val button = view.findViewById<Button>(R.id.button)

        assertEquals(context.getString(R.string.common_error_title), view.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals(context.getString(R.string.common_error_ok_btn), button.text.toString())
        // performClick returns true only when a click listener is set, so this also proves that
        // the builder attached the action.
        assertTrue(button.performClick())
        assertEquals(1, tapped)
    }
}
