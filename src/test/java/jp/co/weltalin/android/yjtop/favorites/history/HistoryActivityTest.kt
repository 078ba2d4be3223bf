/*
 * Robolectric tests of HistoryActivity's list. Entries are written through the history repository,
 * each blocked on so they exist before the activity loads. The list is then checked as day-section
 * headers followed by page rows, and finally emptied through the delete menu and its confirmation
 * dialog. tearDown stops Koin after each test.
 */
package jp.co.weltalin.android.yjtop.favorites.history

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun theVisitedPagesAreListedUnderTheirDay() {
        val today = DateTime(System.currentTimeMillis()).truncate()
        DomainRegistry.getInstance().historyRepository.run {
            insertBrowserHistory("Yesterday", "https://example.jp/1", today.plusDays(-1)).blockingAwait()
            insertBrowserHistory("Today", "https://example.jp/2", today).blockingAwait()
            insertBrowserHistory("Too old", "https://example.jp/3", today.plusDays(-40)).blockingAwait()
        }

        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Rows bind asynchronously, so the test waits until at least four children are laid out.
        waitUntil { list.childCount >= 4 }

        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals("Today", rows[1].findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Yesterday", rows[3].findViewById<TextView>(R.id.title).text.toString())
        // rows covers every child, so matching this four-flag list also requires exactly four
        // children: a header, Today, a header, Yesterday, with no row for the entry 40 days back.
        assertEquals(listOf(true, false, true, false), rows.map { it.findViewById<TextView>(R.id.section_title) != null })
    }

    @Test
    fun deletingAllHistoryEmptiesTheList() {
        DomainRegistry.getInstance().historyRepository.insertBrowserHistory("Today", "https://example.jp/2", DateTime(System.currentTimeMillis())).blockingAwait()
        val activity = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // One day header plus one row.
        waitUntil { list.childCount == 2 }

        shadowOf(activity).clickMenuItem(R.id.delete)
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // After the deletion, the list holds only the recommend_message view.
        waitUntil { list.childCount == 1 && list.getChildAt(0).id == R.id.recommend_message }
    }
}
