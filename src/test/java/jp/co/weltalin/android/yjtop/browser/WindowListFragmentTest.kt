/*
 * Tests the window list over a browser activity that has two tabs: the start page and a second
 * page forced into a new tab. openList builds that state and attaches the list, and row lays out
 * the RecyclerView at a fixed size so that row holders exist to click. Tapping a row switches to
 * that tab and removes the list. Closing a window and tapping new window change the tab count,
 * which the close-all label and the toolbar counter both follow.
 */
package jp.co.weltalin.android.yjtop.browser

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.windowlist.WindowListFragment
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WindowListFragmentTest {
    @Before
    fun setUpStart() = startChecked()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    private fun openList(): Pair<BrowserActivity, WindowListFragment> {
        val controller = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, "https://www.portal.example/")).setup()
        // EXTRA_FORCE_NEW_TAB makes the second URL open as an added tab instead of replacing the
        // first, giving the two windows the label counts.
        controller.newIntent(BrowserIntents.createIntent(context, "https://news.portal.example/articles/6").putExtra(BrowserActivity.EXTRA_FORCE_NEW_TAB, true))
        val activity = controller.get()
        val list = WindowListFragment.newInstance(1, 2)
        list.attachTo(android.R.id.content, activity.supportFragmentManager)
        // Running pending transactions and then idling the looper completes attachTo's transaction
        // and any posted work, so requireView and the rows are ready.
        activity.supportFragmentManager.executePendingTransactions()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return activity to list
    }

    private fun row(list: WindowListFragment, position: Int): View {
        val recycler = list.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring and laying out at a fixed 1080 by 1920 binds the visible rows; if no holder is
        // bound at the position, the !! throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun tappingAWindowShowsItAndClosesTheList() {
        val (activity, list) = openList()
        // The label embeds the tab count in full-width parentheses, here 2 after openList.
        assertEquals("すべて閉じる（2）", list.requireView().findViewById<TextView>(R.id.close_all).text.toString())

        row(list, 0).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // Row 0 corresponds to tab index 0, and the tapped list must then be gone from the
        // fragment manager.
        assertEquals(0, activity.requireBrowser().tabManager().currentIndex())
        assertNull(WindowListFragment.find(activity.supportFragmentManager))
    }

    @Test
    fun windowsAreClosedAndOpenedFromTheList() {
        val (activity, list) = openList()

        row(list, 0).findViewById<View>(R.id.window_close).performClick()

        assertEquals(1, activity.requireBrowser().getTabCount())
        // The close-all label is rebuilt from the new count, 2 down to 1.
        assertEquals("すべて閉じる（1）", list.requireView().findViewById<TextView>(R.id.close_all).text.toString())
        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        val count = page.getToolbarFragment()!!.requireView().findViewById<TextView>(R.id.browser_footer_window_num)
        // The toolbar counter is updated later than the tab list, so the test waits for it instead
        // of reading it once.
        waitUntil("the toolbar's count of one window") { count.text.toString() == "1" }

        list.requireView().findViewById<View>(R.id.new_window).performClick()
        // new window adds a tab, taking the count from 1 back to 2.
        assertEquals(2, activity.requireBrowser().getTabCount())
    }
}
