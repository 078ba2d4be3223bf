/*
 * Drives the tab browser activity under Robolectric through what a user would see: a link arriving
 * by intent, the header, the window list, the windows kept when it closes, bookmarks, history,
 * address editing, link handling and the copy menu. Each test calls the activity's callbacks
 * directly, then takes the intent it started from its shadow and builds the next screen from that
 * same intent, so extras pass along unchanged. The preferences singleton holds the saved window
 * list and the open-new-window flag and is reset before each test. The bookmark table and the
 * history store are emptied by the tests that count their rows.
 */
package jp.co.weltalin.android.yjtop.browser2

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.common.browser.YCBFakeGridView
import jp.co.weltalin.android.toptab.browser.ui.EditUrlActivity
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Activity
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3DialogActivity
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.browser2.bookmark3.YJABookmark3Manager
import jp.co.weltalin.android.yjtop.provider.YJABookmark3DBHelper
import jp.co.weltalin.android.yjtop.provider.YJADataWebHistoryStore
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The old generation's tab browser: a link opens in its tab, its window list, the tabs kept when it closes, its bookmarks. */
@RunWith(RobolectricTestRunner::class)
class YJATabBrowserActivity2Test {
    /**
     * Used only to reach the clipboard service in menuCopiesThePagesLink.
     */
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    /**
     * Robolectric's web view records the address it is asked to load without fetching it, so tests
     * compare lastLoadedUrl and nothing needs to serve this address.
     */
    private val url = "http://127.0.0.1:8765/one.html"

    /**
     * Each window count asserted below assumes start-up adds no windows from a saved list and
     * opens a link in the shown tab; tests that need otherwise set these two values themselves.
     */
    @Before
    fun newProcess() {
        // no tabs kept from an earlier run
        YJASharedPreferencesHelper.getInstance().setBrowserWindowUrlList(emptyList<String>())
        // With the flag true, a link adds another window next to the saved ones instead (see
        // leavingKeepsTheOtherTabsWhichOpenAgainWithoutALink, where one saved window plus the link
        // gives 2).
        YJASharedPreferencesHelper.getInstance().setBrowserOpenNewWindow(false)
    }

    /**
     * setup() runs create, start and resume, so the intent's address has already been handed to
     * the web view when get() returns.
     */
    private fun open(link: String): YJATabBrowserActivity2 =
        Robolectric.buildActivity(YJATabBrowserActivity2::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            .setup().get()

    /**
     * Takes child 0 of the content container as the shown tab's web view; if the activity wrapped
     * or reordered that container, this cast would fail in every test.
     */
    private fun shownWebView(activity: YJATabBrowserActivity2): WebView =
        activity.findViewById<android.view.ViewGroup>(R.id.ycb_content).getChildAt(0) as WebView

    @Test
    fun linkOpensInTheShownTabAndThePageShowsInTheHeader() {
        val activity = open(url)
        val webView = shownWebView(activity)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // One window, because the saved list was emptied in newProcess and the flag is off.
        assertEquals(1, activity.windowCount)

        // the web view's load, as it reports it
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        // Robolectric calls neither client by itself, so the title only reaches the header through
        // this call.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "One")
        val header = activity.actionBar!!.customView
        assertEquals("One", header.findViewById<TextView>(R.id.ycb_header_title).text.toString())
        assertEquals("127.0.0.1:8765/one.html", header.findViewById<TextView>(R.id.ycb_header_url).text.toString())
    }

    @Test
    fun pageAddedAsBookmarkIsListedInTheBookmarkScreen() {
        // A delete with a null where clause removes every row, so the later wait for exactly one
        // row and the read of row 0 see only this test's bookmark.
        YJABookmark3DBHelper.getInstance().writableDatabase.delete("Bookmark", null, null)
        val activity = open(url)
        val webView = shownWebView(activity)
        // Gives the shadow web view a current history entry for the add-bookmark item to act on.
        shadowOf(webView).pushEntryToHistory(url)

        activity.onMenuItemSelected(0, RoboMenuItem(R.id.menu_browser_add_bookmark))
        // The menu item does not save by itself; it starts the dialog activity, which is built
        // here from that same intent so it receives the page's extras.
        val dialogIntent = shadowOf(activity).nextStartedActivity
        assertEquals(YJABookmark3DialogActivity::class.java.name, dialogIntent.component!!.className)
        Robolectric.buildActivity(YJABookmark3DialogActivity::class.java, dialogIntent).setup()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The save may complete after the click returns, so the table is polled until exactly one
        // row has this address; a duplicate row would keep the wait from ending.
        waitFor { YJABookmark3DBHelper.getInstance().readableDatabase.rawQuery("select title from Bookmark where url = ?", arrayOf(url)).use { it.count == 1 } }

        activity.onMenuItemSelected(0, RoboMenuItem(R.id.menu_browser_bookmarks))
        val bookmarks = Robolectric.buildActivity(YJABookmark3Activity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        val flipper = bookmarks.findViewById<ViewFlipper>(R.id.bookmark3_flipper)
        // The flipper gets its list only after the bookmarks load, hence the wait before reading
        // child 0.
        waitFor { flipper.childCount > 0 }
        val list = flipper.getChildAt(0) as ListView
        // Asks the adapter for row 0 directly, so no layout pass is needed to read its title.
        val row = list.adapter.getView(0, null, list)
        // Robolectric's web view gives its address as the page's title
        assertEquals(url, row.findViewById<TextView>(R.id.listitem_title).text.toString())
    }

    @Test
    fun windowListOpensAndClosesWindows() {
        val activity = open(url)
        activity.onMenuItemSelected(0, RoboMenuItem(R.id.menu_browser_window_list))
        // Showing the list is posted to the main looper; idling runs it before the cells are read.
        shadowOf(Looper.getMainLooper()).idle()
        // the window and the new-window cell
        assertEquals(listOf(url, "新しいウィンドウ"), cellTexts(activity))

        // The last thumbnail is the new-window cell; clicking it adds a window and closes the
        // list, which leaves windowListView null.
        cells(activity, R.id.ycbv_list_item_thumbnail_body).last().performClick()
        assertEquals(2, activity.windowCount)
        assertEquals(null, activity.windowListView)

        activity.onMenuItemSelected(0, RoboMenuItem(R.id.menu_browser_window_list))
        shadowOf(Looper.getMainLooper()).idle()
        // Index 1 is the close button of the second window, the one just added, since the walk in
        // cells returns buttons in the grid's child order.
        cells(activity, R.id.ycbv_btn_close)[1].performClick()
        // The window is removed only after delayed work on the looper; 500 ms of looper time lets
        // it finish before the count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1, activity.windowCount)
        // The one window left is the first, still on the address it opened with.
        assertEquals(url, shadowOf(shownWebViewAfterList(activity)).lastLoadedUrl)
    }

    @Test
    fun leavingKeepsTheOtherTabsWhichOpenAgainWithoutALink() {
        val prefs = YJASharedPreferencesHelper.getInstance()
        prefs.setBrowserWindowUrlList(listOf(url))
        // With one saved window and the flag on, the link below opens as a second window rather
        // than replacing the first.
        prefs.setBrowserOpenNewWindow(true)
        val other = "http://127.0.0.1:8765/two.html"
        val controller = Robolectric.buildActivity(YJATabBrowserActivity2::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(other))).setup()
        // the link opens as another window, shown
        assertEquals(2, controller.get().windowCount)
        assertEquals(other, shadowOf(shownWebView(controller.get())).lastLoadedUrl)

        // finish() comes before destroy so the activity ends as a real leave; the saved list then
        // holds the first window's address only, not the address of the link it was opened with.
        controller.get().finish()
        controller.pause().stop().destroy()
        assertEquals(listOf(url), prefs.browserWindowUrlList)

        prefs.setBrowserOpenNewWindow(false)
        // A view intent with no data carries no link, so only the saved window opens, on its saved
        // address.
        val again = Robolectric.buildActivity(YJATabBrowserActivity2::class.java, Intent(Intent.ACTION_VIEW)).setup().get()
        assertEquals(1, again.windowCount)
        assertEquals(url, shadowOf(shownWebView(again)).lastLoadedUrl)
    }

    @Test
    fun loadedPageIsListedInTheHistoryAndOpensAgain() {
        // Empties the store so the count can reach exactly 1 and the first group's first child is
        // this page.
        YJADataWebHistoryStore.deleteAll()
        val activity = open(url)
        val webView = shownWebView(activity)
        // A finished load is what records the page in the history; the record is written
        // asynchronously, hence the wait.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        waitFor { YJADataWebHistoryStore.getCount() == 1L }
        // the history groups by the framework's clock, which Robolectric keeps apart from the store's
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis())

        val history = Robolectric.buildActivity(YJABookmark2HistoryPage::class.java).setup().get()
        val list = history.findViewById<ExpandableListView>(android.R.id.list)
        waitFor { list.expandableListAdapter != null }
        val adapter = list.expandableListAdapter
        // The first group is headed with the label for the current day, which needs the clocks
        // brought together above.
        assertEquals("今日", (adapter.getGroupView(0, true, null, list).findViewById<TextView>(R.id.grouprowlayout2_group_text_view01)).text.toString())
        val row = adapter.getChildView(0, 0, true, null, list)
        assertEquals(url, row.findViewById<TextView>(R.id.grouprowlayout2_child_text_view02).text.toString())
        // Tapping a row starts an activity whose data is the row's address.
        row.performClick()
        assertEquals(Uri.parse(url), shadowOf(history).nextStartedActivity.data)
    }

    @Test
    fun newFolderIsMadeAndOneOfAKnownNameIsRefused() {
        YJABookmark3DBHelper.getInstance().writableDatabase.delete("Bookmark", null, null)
        // A folder named "News" exists before the dialog opens, so the first attempt below must be
        // refused.
        YJABookmark3Manager.getInstance().addFolder("News")
        val activity = open(url)
        activity.onMenuItemSelected(0, RoboMenuItem(R.id.menu_browser_bookmarks))
        val bookmarks = Robolectric.buildActivity(YJABookmark3Activity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        val flipper = bookmarks.findViewById<ViewFlipper>(R.id.bookmark3_flipper)
        waitFor { flipper.childCount > 0 }

        // Opens the create-folder dialog, types the name, presses OK and idles the looper so the
        // check's result is shown before the caller reads it.
        fun createFolder(name: String) {
            bookmarks.findViewById<android.view.View>(R.id.bookmark3_dir_create).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.bookmark3_dialog_folder_title).setText(name)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        createFolder("News")
        // asked again, with the error on the name
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        // The refusal keeps a dialog on screen and sets the error on its name field instead of
        // saving.
        assertEquals("同じ名前のフォルダがあります", again.findViewById<EditText>(R.id.bookmark3_dialog_folder_title).error.toString())

        createFolder("Sports")
        // The success toast can come after the idle, so it is polled; the folder check then
        // confirms the row was written.
        waitFor { ShadowToast.getTextOfLatestToast() == "フォルダを作成しました" }
        assertTrue(YJABookmark3Manager.getInstance().existFolder("Sports"))
    }

    @Test
    fun addressTypedInTheHeaderOpensInTheBrowser() {
        val activity = open(url)
        // Tapping the address area starts the address editor for a result, with the current
        // address in the "in_url" extra.
        activity.actionBar!!.customView.findViewById<android.view.View>(R.id.ycb_header_url_bg).performClick()
        val edit = shadowOf(activity).nextStartedActivityForResult
        assertEquals(EditUrlActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(url, edit.intent.getStringExtra("in_url"))

        val input = Robolectric.buildActivity(EditUrlActivity::class.java, edit.intent).setup().get()
        val text = input.findViewById<EditText>(R.id.edit_url_text)
        text.setText("http://127.0.0.1:8765/two.html")
        // Enter on key up submits the typed address, and the editor sets RESULT_OK with it.
        text.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        assertEquals(Activity.RESULT_OK, shadowOf(input).resultCode)

        // The result is fed back by hand; the browser starts itself again with the new address as
        // data instead of loading it in the shown tab.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(input).resultIntent)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(YJATabBrowserActivity2::class.java.name, opened.component!!.className)
        assertEquals(Uri.parse("http://127.0.0.1:8765/two.html"), opened.data)
    }

    @Test
    fun pageLinksOfTheAppOpenInANewTabAndFileLinksAreNotLoaded() {
        val activity = open(url)
        val webView = shownWebView(activity)
        val client = shadowOf(webView).webViewClient
        // False means the web view loads an ordinary http link itself, in the same tab.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8765/two.html"))

        // A link on the app's own scheme is taken over: its percent-encoded url parameter is
        // decoded and opened as a new window, which becomes the shown one.
        assertTrue(client.shouldOverrideUrlLoading(webView, "yjand://browser/open?url=http%3A%2F%2F127.0.0.1%3A8765%2Fthree.html"))
        assertEquals(2, activity.windowCount)
        assertEquals("http://127.0.0.1:8765/three.html", shadowOf(shownWebView(activity)).lastLoadedUrl)

        // A file link is also taken over (true), yet no window is added and the count stays 2.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///sdcard/secret.html"))
        assertEquals(2, activity.windowCount)
    }

    @Test
    fun launcherLinkOpensItsPageInATabThatIsShown() {
        // Started with the same app-scheme link, the activity loads the decoded address in the
        // shown tab.
        val activity = open("yjand://browser/open?url=http%3A%2F%2F127.0.0.1%3A8765%2Fthree.html")
        assertEquals("http://127.0.0.1:8765/three.html", shadowOf(shownWebView(activity)).lastLoadedUrl)
    }

    @Test
    fun secondLauncherLinkOpensItsPageBesideTheFirst() {
        YJASharedPreferencesHelper.getInstance().setBrowserOpenNewWindow(true)
        val first = Robolectric.buildActivity(YJATabBrowserActivity2::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("yjand://browser/open?url=" + Uri.encode(url)))).setup()
        val webView = shownWebView(first.get())
        // the web view's load, as it reports it; the second link's screen then comes over the first
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        // The first activity is paused and stopped but not destroyed before the second link opens
        // a new instance.
        first.pause().stop()

        val two = "http://127.0.0.1:8765/two.html"
        val activity = open("yjand://browser/open?url=" + Uri.encode(two))
        assertEquals(two, shadowOf(shownWebView(activity)).lastLoadedUrl)
        activity.onMenuItemSelected(0, RoboMenuItem(R.id.menu_browser_window_list))
        shadowOf(Looper.getMainLooper()).idle()
        // The second instance lists the first one's page before its own, followed by the
        // new-window cell, so windows carry over from one instance to the next.
        assertEquals(listOf(url, two, "新しいウィンドウ"), cellTexts(activity))
    }

    @Test
    fun menuCopiesThePagesLink() {
        val activity = open(url)
        // Gives the shadow web view a current entry, whose address the copy item reads.
        shadowOf(shownWebView(activity)).pushEntryToHistory(url)
        activity.onMenuItemSelected(0, RoboMenuItem(R.id.toptab_browser_menu_item_share))
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals(url, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The toast holds a fixed message, a blank line and then the copied address.
        assertEquals("リンクをコピーしました\n\n$url", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Pressing back leaves the window list so the content container shows a tab's web view again.
     */
    private fun shownWebViewAfterList(activity: YJATabBrowserActivity2): WebView {
        activity.onBackPressed()
        return shownWebView(activity)
    }

    /**
     * Walks depth first from the grid, in child order, and includes the grid itself if its id
     * matches; cells come back in the order the grid holds them.
     */
    private fun cells(activity: YJATabBrowserActivity2, id: Int): List<android.view.View> {
        val found = ArrayList<android.view.View>()
        fun walk(v: android.view.View) {
            if (v.id == id) found.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.findViewById<YCBFakeGridView>(R.id.ycbv_gridview))
        return found
    }

    private fun cellTexts(activity: YJATabBrowserActivity2) =
        cells(activity, R.id.ycbv_list_item_thumbnail_text).map { (it as TextView).text.toString() }

    /**
     * Polls check through waitUntil until it is true.
     */
    private fun waitFor(check: () -> Boolean) = waitUntil(done = check)
}
