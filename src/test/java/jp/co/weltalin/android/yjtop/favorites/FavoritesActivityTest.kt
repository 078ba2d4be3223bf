/*
 * Exercises the favorites screen end to end in Robolectric against a mock API. Each test opens the
 * screen through the intent its openers build, then drives either the bookmark tab's lists and
 * dialogs or the most-visited tab. It checks both the rows shown and, where a BookmarkServer is
 * installed as the mock server's dispatcher, the entries that server stores. Rows are read only
 * from attached RecyclerView children, so each check waits until the expected rows are bound. Koin
 * is stopped after each test.
 */
package jp.co.weltalin.android.yjtop.favorites

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.bookmark.BookmarkServer
import jp.co.weltalin.android.yjtop.application.bookmark.MostVisitedService
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.DateTime
import jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.BookmarkContainerFragment
import jp.co.weltalin.android.yjtop.favorites.mostvisited.MostVisitedFragment
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper
import jp.co.weltalin.android.yjtop.stream2.waitFor
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FavoritesActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Opens the screen through the intent its openers build. */
    private fun open(): FavoritesActivity {
        DomainRegistry.init(RuntimeEnvironment.getApplication()) // after the server setting; an earlier test's keeps its own
        YJABookmark3DBHelper.getInstance().writableDatabase.delete("Bookmark", null, null) // no device bookmarks to offer saving
        val opener = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The screen is started through the same helper another screen would use, and the intent
        // it builds is captured from the opener.
        FavoritesActivity.startWithBookmark(opener, "Example", "https://example.jp/")
        val intent = shadowOf(opener).nextStartedActivity
        return Robolectric.buildActivity(FavoritesActivity::class.java, intent).setup().get()
    }

    /**
     * Collects the text of the given view from each attached row and skips rows without that view.
     * Only rows already laid out are counted.
     */
    private fun texts(list: RecyclerView, id: Int) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    @Test
    fun theScreenOpensWithItsTwoTabsAndTheLoginPageWhileLoggedOut() {
        val activity = open()
        val tabs = activity.findViewById<View>(R.id.tab_layout)
        // Running the main looper lets the pager and its fragments attach before they are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(tabs)
        assertEquals(2, activity.findViewById<ViewPager>(R.id.pager).adapter!!.count)
        assertEquals("ブックマーク", activity.findViewById<ViewPager>(R.id.pager).adapter!!.getPageTitle(0))
        // No login is saved here, so the bookmark tab is expected to show its login button.
        assertNotNull(waitFor { activity.findViewById<View>(R.id.bookmark_login_button) })
    }

    @Test
    fun theBookmarkPageListsTheAccountsBookmarks() {
        // The fake server is set as the dispatcher before open(), so the screen's first requests
        // already reach it.
        val server = BookmarkServer().also { api.server.dispatcher = it }
        server.entries += BookmarkServer.Entry(1, 0, "News", "", true)
        server.entries += BookmarkServer.Entry(2, 0, "Example", "https://example.jp/", false)
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()

        val container = activity.supportFragmentManager.fragments.filterIsInstance<BookmarkContainerFragment>().single()
        // Folder id 0 is the root, the folder that entries with a second field of 0 belong to.
        container.openFolder(0, "")
        // Waits until both rows are bound, because reading earlier could see only part of the
        // list.
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview_fragment)?.takeIf { texts(it, R.id.bookmark_title).size >= 2 } }

        // The folder and the bookmark appear in the server's entry order.
        assertEquals(listOf("News", "Example"), texts(list, R.id.bookmark_title))
    }

    @Test
    fun anOpenedFolderCoversTheRootPage() {
        val server = BookmarkServer().also { api.server.dispatcher = it }
        server.entries += BookmarkServer.Entry(1, 0, "News", "", true)
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        val container = activity.supportFragmentManager.fragments.filterIsInstance<BookmarkContainerFragment>().single()
        container.openFolder(0, "")
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview_fragment)?.takeIf { texts(it, R.id.bookmark_title).size == 1 } }

        // Clicking the folder row opens that folder's page over the root page.
        list.getChildAt(0).performClick()

        // The folder's page is added over the root page, which must not show through it.
        assertNotNull(waitFor { container.childFragmentManager.findFragmentByTag("bookmark_fragment_folder")?.view }.background)
    }

    @Test
    fun aBookmarkIsMovedIntoAFolderFromItsMenu() {
        val server = BookmarkServer().also { api.server.dispatcher = it }
        server.entries += BookmarkServer.Entry(1, 0, "News", "", true)
        server.entries += BookmarkServer.Entry(2, 0, "Example", "https://example.jp/", false)
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.fragments.filterIsInstance<BookmarkContainerFragment>().single().openFolder(0, "")
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview_fragment)?.takeIf { texts(it, R.id.bookmark_title).size >= 2 } }

        // A long press on the second row, the bookmark, opens its item menu.
        list.getChildAt(1).performLongClick()
        val menu = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView }
        // The first menu item opens the edit dialog.
        menu.performItemClick(null, 0, 0)
        // The edit dialog is told apart from the menu by having no list view.
        val edit = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.listView == null } }
        // The spinner is ready once it offers two folders: the root and News.
        val folders = waitFor { edit.findViewById<Spinner>(R.id.bookmark_add_folder_spinner)?.takeIf { it.adapter.count == 2 } }
        // Index 1 selects the News folder, and the positive button saves the move.
        folders.setSelection(1)
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The bookmark leaves the root list once the move is saved.
        waitFor { list.takeIf { texts(it, R.id.bookmark_title) == listOf("News") } }
        // The server must now store folder id 1, the id of the News entry.
        assertEquals(1L, server.entries.single { it.title == "Example" }.folderId)
    }

    /**
     * Opens the root page with [entry] as its only row, types [text] into [input] of the row's edit dialog and saves,
     * then, while the server still holds that change, types it again and saves again. Gives the list.
     */
    private fun savedTwiceWhilePending(entry: BookmarkServer.Entry, input: Int, text: String): RecyclerView {
        val server = BookmarkServer().also { it.entries += entry }
        // arrived signals that the save reached the server, and release holds back the server's
        // answer until the second save has been made.
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Only PUT requests, the saves, are held. The list requests pass straight through
                // to the fake server.
                if (request.method == "PUT") {
                    arrived.countDown()
                    // The wait is capped at ten seconds, so a test that fails before releasing
                    // still lets the server thread go on.
                    release.await(10, TimeUnit.SECONDS)
                }
                // After the hold, every request is answered by the fake server, so the change is
                // stored there.
                return server.dispatch(request)
            }
        }
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.fragments.filterIsInstance<BookmarkContainerFragment>().single().openFolder(0, "")
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview_fragment)?.takeIf { texts(it, R.id.bookmark_title).size == 1 } }

        list.getChildAt(0).performLongClick()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView }.performItemClick(null, 0, 0)
        val edit = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.findViewById<EditText>(input) != null } }
        // Only the bookmark dialog has a folder spinner. The code waits until the spinner holds
        // its single choice, because no folders exist besides the root.
        edit.findViewById<Spinner>(R.id.bookmark_add_folder_spinner)?.let { folders -> waitFor { folders.takeIf { it.adapter.count == 1 } } }
        val field = edit.findViewById<EditText>(input)!!
        field.setText(text)
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The first save must reach the server and be held there, so that the second save happens
        // while the first is still pending.
        assertTrue(arrived.await(10, TimeUnit.SECONDS))
        // Typing enables the button again while the save is still pending.
        field.setText(text)
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Releasing lets the held PUT be answered. The list is then expected to settle on the
        // typed text.
        release.countDown()
        return list
    }

    @Test
    fun aFolderRenameSavedAgainWhilePendingIsShownInTheList() {
        // For a folder, the edited field is the name input.
        val list = savedTwiceWhilePending(BookmarkServer.Entry(1, 0, "News", "", true), R.id.name_input, "Jobs")

        waitFor { list.takeIf { texts(it, R.id.bookmark_title) == listOf("Jobs") } }
    }

    @Test
    fun aBookmarkEditSavedAgainWhilePendingIsShownInTheList() {
        // For a bookmark, the edited field is the title input.
        val list = savedTwiceWhilePending(BookmarkServer.Entry(2, 0, "Example", "https://example.jp/", false), R.id.bookmark_add_title_edit_text, "Sample")

        waitFor { list.takeIf { texts(it, R.id.bookmark_title) == listOf("Sample") } }
    }

    @Test
    fun aFolderIsAddedFromTheMenuAndABookmarkDeletedFromItsMenu() {
        val server = BookmarkServer().also { api.server.dispatcher = it }
        server.entries += BookmarkServer.Entry(2, 0, "Example", "https://example.jp/", false)
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.fragments.filterIsInstance<BookmarkContainerFragment>().single().openFolder(0, "")
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.recyclerview_fragment)?.takeIf { texts(it, R.id.bookmark_title).size == 1 } }

        // The add menu item opens the new-folder dialog.
        shadowOf(activity).clickMenuItem(R.id.add)
        val add = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        add.findViewById<EditText>(R.id.name_input)!!.setText("News")
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new folder appears after the existing bookmark.
        waitFor { list.takeIf { texts(it, R.id.bookmark_title) == listOf("Example", "News") } }

        list.getChildAt(0).performLongClick()
        // The menu is the newest dialog that is not the add dialog, and item 1 is expected to be
        // the delete entry.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it != add }?.listView }.performItemClick(null, 1, 1)
        // The delete confirmation is neither the add dialog nor a list dialog.
        val delete = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it != add && it.listView == null } }
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor { list.takeIf { texts(it, R.id.bookmark_title) == listOf("News") } }
        // The server keeps only the new folder once the bookmark is deleted.
        assertEquals(listOf("News"), server.entries.map { it.title })
    }

    @Test
    fun mostVisitedListsTheVisitedPagesMostFirst() {
        val now = DateTime(System.currentTimeMillis())
        val service = MostVisitedService(DomainRegistry.init(RuntimeEnvironment.getApplication()))
        // The loop leaves C with four visits, B with three, A with two and D with one. The list
        // below is expected to show exactly three rows, C, B and A in that order.
        listOf("a", "b", "c", "b", "c", "a", "c", "b", "c", "d").forEach {
            service.upsert(it.uppercase(), "https://$it.example.jp/", now).blockingAwait()
        }
        val activity = open()
        // Page 1 of the pager is the most-visited tab.
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(activity.supportFragmentManager.fragments.filterIsInstance<MostVisitedFragment>().singleOrNull())
        val list = waitFor { activity.findViewById<RecyclerView>(R.id.recycler_most_visited)?.takeIf { texts(it, R.id.text_title).size == 3 } }
        assertEquals(listOf("C", "B", "A"), texts(list, R.id.text_title))
    }

    @Test
    fun aLongPressedMostVisitedRowOffersItsDeletionWithoutOpeningThePage() {
        val service = MostVisitedService(DomainRegistry.init(RuntimeEnvironment.getApplication()))
        // Two visits to the same page are recorded, and one row is expected.
        repeat(2) { service.upsert("A", "https://a.example.jp/", DateTime(System.currentTimeMillis())).blockingAwait() }
        val activity = open()
        activity.findViewById<ViewPager>(R.id.pager).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        val row = waitFor { activity.findViewById<RecyclerView>(R.id.recycler_most_visited)?.takeIf { texts(it, R.id.text_title).size == 1 } }.getChildAt(0)

        val down = SystemClock.uptimeMillis()
        // Down and up share the same down time, with one second of looper time between them, so
        // the touch counts as a long press and not a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Advancing the main looper's clock lets the pending long-press callback run before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(waitFor { ShadowDialog.getLatestDialog() })
        // Because no activity was started, the release did not also open the page.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
