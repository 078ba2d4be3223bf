/*
 * Drives WindowListService over the tabs of a real BrowserActivity built by Robolectric. One test
 * opens a second page in a forced new tab, lists the windows by each tab's last loaded URL and
 * closes the current one. The other seeds stored last-updated dates, then checks the ordering, the
 * day labels and the dropping of dates for tabs that are gone.
 */
package jp.co.weltalin.android.yjtop.application.browser

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import jp.co.weltalin.android.yjtop.browser.startChecked
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WindowListServiceTest {
    @Before
    fun setUpStart() = startChecked()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun linkForANewTabIsKeptInTheWindowListUntilClosed() {
        val first = "https://www.portal.example/"
        val second = "https://news.portal.example/articles/3"
        // setup takes the activity through to resumed with the first page in one tab.
        val controller = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, first)).setup()
        // BrowserActivity.open asks for a new tab.
        controller.newIntent(BrowserIntents.createIntent(context, second).putExtra(BrowserActivity.EXTRA_FORCE_NEW_TAB, true))
        val browser = controller.get().requireBrowser()
        val service = WindowListService(browser)

        // Windows come in tab order; each entry's WebView shadow tells which URL it last loaded.
        assertEquals(listOf(first, second), service.getWindows().map { shadowOf((it as jp.co.weltalin.android.commonbrowser.Tab.Entry).webView).lastLoadedUrl })
        assertEquals(1, browser.tabManager().currentIndex())

        var currentRemoved = false
        // Index 1 is the current tab, so the callback runs; after closing, the remaining tab at 0
        // becomes current and the stored window count drops to 1.
        service.closeWindow(1) { currentRemoved = true }

        assertTrue(currentRemoved)
        assertEquals(1, service.getWindows().size)
        assertEquals(0, browser.tabManager().currentIndex())
        assertEquals(1, DomainRegistry.getInstance().preferenceRepositories.browser().getWindowCount())
    }

    @Test
    fun windowsAreListedByLastUpdateAndLabelledByDay() {
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, "https://a.portal.example/"))
            .setup().get().requireBrowser()
        val b = browser.addTab("https://b.portal.example/")
        val c = browser.addTab("https://c.portal.example/")
        val a = browser.tabManager().tabs()[0]
        val preferences = DomainRegistry.getInstance().preferenceRepositories.browser()
        // Stored dates use this pattern followed by a time of day, so yesterday's entry is built
        // from today's calendar.
        val format = java.text.SimpleDateFormat("yyyy年M月d日", java.util.Locale.JAPAN)
        val yesterday = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DATE, -1) }.time
        // Id 99 matches no open tab.
        preferences.setWindowLastUpdatedDates(mapOf(
            a.getId() to "2024年5月3日 10:00:00",
            c.getId() to format.format(yesterday) + " 08:00:00",
            99L to "2024年1月1日 00:00:00"
        ))
        val service = WindowListService(browser)
        // b gets the current time, which makes it the newest.
        service.updateLastUpdatedDate(b.getId())

        // Oldest first.
        assertEquals(listOf(a.getId(), c.getId(), b.getId()), service.sortByLastUpdated(service.getWindows()).map { it.getId() })
        val labels = service.getLastUpdatedLabels()
        // An older date is labelled with month and day, while yesterday and today get their own
        // words.
        assertEquals("5月3日", labels[a.getId()])
        assertEquals("昨日", labels[c.getId()])
        assertEquals("今日", labels[b.getId()])

        // The date of a window that is no longer open is dropped.
        service.removeStaleUpdatedDates()
        // Only the entry for 99 is removed; the three open tabs keep theirs.
        assertEquals(setOf(a.getId(), b.getId(), c.getId()), preferences.getWindowLastUpdatedDates().keys)
    }
}
