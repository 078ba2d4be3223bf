/*
 * Tests small shared UI parts one at a time, with each test building its own instance and needing
 * no shared state. A one-shot live event is observed through a hand-made lifecycle; the header is
 * assembled from views added by hand; the grid layout manager's scroll switch is toggled; the
 * auto-looping carousel is driven through the main looper, both to empty it and to count page
 * callbacks.
 */
package jp.co.weltalin.android.yjtop.common

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.common.ui.carousel.AutoLoopViewPager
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
class CommonUiTest {

    @Test
    fun singleLiveEventDeliversEachValueOnce() {
        // A minimal owner; createUnsafe skips the registry's main-thread checks, and the state is
        // moved by hand.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry.createUnsafe(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.currentState = Lifecycle.State.RESUMED
        val event = SingleLiveEvent<String>()
        val seen = mutableListOf<String>()
        event.observe(owner) { seen += it }
        // The owner is resumed, so "open" is delivered at once.
        event.setValue("open")
        // a second start of the observer (e.g. after rotation) does not see the old value again
        owner.registry.currentState = Lifecycle.State.CREATED
        owner.registry.currentState = Lifecycle.State.RESUMED
        event.setValue("close")
        assertEquals(listOf("open", "close"), seen)
    }

    @Test
    fun headerBackButtonTellsTheListenerAndSetsNoEmptyTitle() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // No layout is inflated, so the two children are added with the ids the header looks for,
        // and onFinishInflate is called by hand so that it binds them.
        val header = HeaderView(context)
        header.addView(ImageView(context).apply { id = R.id.common_header_back })
        header.addView(TextView(context).apply { id = R.id.common_header_title; text = "Settings" })
        header.onFinishInflate()
        var backs = 0
        header.setOnBackClickListener { backs++ }
        header.findViewById<ImageView>(R.id.common_header_back).performClick()
        // An empty title is ignored and the earlier "Settings" stays.
        header.setHeaderTitle("")
        assertEquals(1, backs)
        assertEquals("Settings", header.findViewById<TextView>(R.id.common_header_title).text.toString())
    }

    @Test
    fun gridStopsScrollingWhileSmoothScrollIsOff() {
        val manager = jp.co.weltalin.android.yjtop.common.ui.smoothscroll.CustomSmoothScrollGridLayoutManager(
            ApplicationProvider.getApplicationContext(), 2)
        // While smooth scroll is off the manager reports that it cannot scroll vertically, which
        // stops the grid scrolling; turning it on again restores scrolling.
        manager.setSmoothScrollEnabled(false)
        assertEquals(false, manager.canScrollVertically())
        manager.setSmoothScrollEnabled(true)
        assertEquals(true, manager.canScrollVertically())
    }

    @Test
    fun aCarouselEmptiedAfterShowingPagesStopsSlidingAndShowsNoPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = AutoLoopViewPager(activity).setListener(object : AutoLoopViewPager.PageEventListener {
            override fun createPageView(page: Int) = TextView(activity).apply { text = "page $page" }
            override fun onPageSelected(page: Int) {}
            override fun onPageSettled(page: Int) {}
        })
        activity.setContentView(pager)
        // Three pages first, with the looper idled so they are built and the automatic slide is
        // scheduled before the count drops to zero.
        pager.setPageCount(3)
        shadowOf(Looper.getMainLooper()).idle()
        pager.setPageCount(0)
        // past the next automatic slide and its animation
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        // After the pending slide has run, no page view is left in the pager.
        assertEquals(0, pager.childCount)
    }

    @Test
    fun aCarouselGivenItsPagesAgainTellsEachPageChangeOnce() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val selected = mutableListOf<Int>()
        val pager = AutoLoopViewPager(activity).setListener(object : AutoLoopViewPager.PageEventListener {
            override fun createPageView(page: Int) = TextView(activity).apply { text = "page $page" }
            override fun onPageSelected(page: Int) { selected += page }
            override fun onPageSettled(page: Int) {}
        })
        activity.setContentView(pager)
        pager.setPageCount(3)
        // The same count is set twice; if the second call added listeners again, the change below
        // would be reported more than once.
        pager.setPageCount(3)
        shadowOf(Looper.getMainLooper()).idle()
        // Drops the selections made while setting up, so only the next change is counted.
        selected.clear()
        pager.setCurrentItem(pager.currentItem + 1, false)
        // Moving one item forward without animation reports page 1 once, as a page number taken
        // from the item position.
        assertEquals(listOf(1), selected)
    }
}
