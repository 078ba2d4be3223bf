/*
 * Drives the older content editor under Robolectric, and each test first joins any thread named
 * AppOnCreate so the app's start-up work has finished before EditContentsActivity is built. The
 * first test compares the listed titles, in order, with the modules YJAModuleDataHelper reports
 * that have a positive section id. It then flips the first row's check box and saves, and reads
 * that section back from EditContentDataProvider after idling the background looper. The second
 * test pads the sortable list so it can scroll, feeds it scroll events inside its bottom edge that
 * turn back and forth, and counts how many times its auto-scroll reports finishing.
 */
package jp.co.weltalin.android.yjtop2.editcontents

import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ListView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.uicommon.YSortableListView
import jp.co.weltalin.android.yjtop.uicommon.YSortableListViewAutoScrollListener
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler
import jp.co.weltalin.android.yjtop.utils.YJAModuleDataHelper
import jp.co.weltalin.android.yjtop2.model.EditContentItem
import jp.co.weltalin.android.yjtop2.provider.EditContentDataProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.time.Duration

/**
 * The older content editing: the app's start loads the contents of res/xml/module.xml, which the
 * editor lists; a content checked in the list is stored selected when saved.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class EditContentsActivityTest {

    @Test
    fun theStartsContentsAreListedAndACheckedOneIsSavedSelected() {
        // Each matching thread gets at most ten seconds; if no such thread is running, the filter
        // is empty, nothing is joined and the test goes on at once.
        Thread.getAllStackTraces().keys.filter { it.name == "AppOnCreate" }.forEach { it.join(10_000) }
        val screen = Robolectric.buildActivity(EditContentsActivity::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.lstItem)
        // Under Robolectric the list has no child views until populateItems lays out the rows, so
        // getChildAt(0) below would otherwise be null.
        shadowOf(list).populateItems()
        // Modules with a section id of zero or less are dropped, since only the others are
        // expected as rows and the titles are compared position by position.
        val modules = (YJAModuleDataHelper.getModulesData(2) as List<YJAModuleDataHelper.ModuleItem>).filter { it.sectionId > 0 }
        assertTrue(modules.isNotEmpty())
        assertEquals(modules.map { it.title }, (0 until list.adapter.count).map { (list.adapter.getItem(it) as EditContentItem).title })

        val first = list.adapter.getItem(0) as EditContentItem
        // Inverting whatever state the row had makes the check a real change, so the assertion
        // cannot pass merely because the old value was already stored.
        val checked = !first.selected
        list.getChildAt(0).findViewById<CheckBox>(R.id.cb).isChecked = checked
        screen.findViewById<android.view.View>(R.id.btn_save).performClick()
        assertTrue(screen.isFinishing)
        // Idling the background handler's looper runs the work queued on it, so the read below
        // happens after that work.
        shadowOf(YJABackgroundHandler.getLooper()).idle()
        EditContentDataProvider.clear()
        val saved = (EditContentDataProvider.getEditContentItems() as List<EditContentItem>).first { it.sectionId == first.sectionId }
        assertEquals(checked, saved.selected)
    }

    @Test
    fun aDragThatTurnsBackAndComesBackIntoTheEdgeBandKeepsOneAutoScrollThatFinishesOnce() {
        Thread.getAllStackTraces().keys.filter { it.name == "AppOnCreate" }.forEach { it.join(10_000) }
        val screen = Robolectric.buildActivity(EditContentsActivity::class.java).setup().get()
        val list = screen.findViewById<YSortableListView>(R.id.lstItem)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as ArrayAdapter<EditContentItem>
        // Forty more copies of the first item make the list taller than its view, which gives it
        // room to scroll automatically.
        repeat(40) { adapter.add(adapter.getItem(0)) }
        // Idling the main looper lets the adapter's change notification lay the list out again, so
        // list.height and its rows are current.
        shadowOf(Looper.getMainLooper()).idle()
        var finishes = 0
        list.setOnAutoScrollListener(object : YSortableListViewAutoScrollListener {
            override fun onStartAutoScroll() = Unit
            override fun onFinishAutoScroll() { finishes++ }
        })
        // Each scroll step is one touch slop, the smallest movement the platform counts as a drag,
        // first down and then back up.
        val slop = ViewConfiguration.get(screen).scaledTouchSlop.toFloat()
        // The event sits one pixel above the list's bottom, inside the edge band, and is reused as
        // both the start and the current event of every scroll.
        val inBottomBand = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, list.height - 1f, 0)
        // down into the band, back up a little, down again before the next tick, and back up
        for (distanceY in listOf(-slop, slop, -slop, slop)) list.onScroll(inBottomBand, inBottomBand, 0f, distanceY)
        // Two seconds of main-looper time let any queued auto-scroll ticks run until they stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // Turning back and re-entering the band must not start a second auto-scroll, so exactly
        // one finish is counted.
        assertEquals(1, finishes)
    }
}
