/*
 * Opens BrowserActivity on an article URL, starts a floating action mode on the current tab's
 * ActionModeWebView with a bare callback, and plays the page's answer to the selection script
 * through the shadow's last JavaScript callback. The main looper is idled after each step, so
 * posted work has run before the next step reads its results. The words are read back from the
 * SearchBottomSheetFragment in the BrowserFragment's child fragment manager. The first test also
 * fires the web search menu item and reads the query of the URI the activity started. The second
 * test checks that quotes inside the selection survive the two layers of JSON encoding.
 */
package jp.co.weltalin.android.yjtop.common.ui.actionmode

import android.net.Uri
import android.os.Looper
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import jp.co.weltalin.android.commonbrowser.ActionModeWebView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.browser.BrowserFragment
import jp.co.weltalin.android.yjtop.browser.BrowserIntents
import jp.co.weltalin.android.yjtop.browser.startChecked
import jp.co.weltalin.android.yjtop.search.searchbottomsheet.SearchBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A page's text selection menu: the selected words go to the page's search sheet, its web search searches them. */
@RunWith(RobolectricTestRunner::class)
class YJActionModeCallbackFactoryTest {

    @Before
    fun setUp() = startChecked()

    @Test
    fun selectedWordsGoToTheSheetAndWebSearchSearchesThem() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, "https://news.portal.example/articles/2"))
            .setup().get()
        // Idles the looper so that tab and page setup have finished before the current tab is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        // `!!` fails the test if no tab is open yet, and the cast fails if the tab's web view is
        // not an ActionModeWebView.
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView as ActionModeWebView
        // A long press: the web view's own selection menu, wrapped.
        val mode = webView.startActionMode(PageSelectionMenu(), ActionMode.TYPE_FLOATING)
        // A null mode would mean the wrapped callback refused to start, and no menu or script
        // would follow.
        assertNotNull(mode)
        // The selection script must have been evaluated before its callback can be read below;
        // idling runs that posted evaluation.
        shadowOf(Looper.getMainLooper()).idle()
        // The page answers the selection script: the words selected in it (no frames).
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"[\\\"富士山\\\"]\"")
        shadowOf(Looper.getMainLooper()).idle()

        // The sheet lives in the browser fragment's child fragment manager, inside
        // searchBottomSheetContainer, so it is found there and not on the activity.
        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        val sheet = page.childFragmentManager.findFragmentById(R.id.searchBottomSheetContainer) as SearchBottomSheetFragment
        assertEquals("富士山", sheet.binding.inputTextView.text.toString())

        // A null item would mean the wrapped menu did not add a web search entry.
        val webSearch = mode!!.menu.findItem(R.id.customactionmode_web_search)
        assertNotNull(webSearch)
        // Performing the item's action launches a search. nextStartedActivity is that launch
        // intent, and its data string is parsed to read the query parameters.
        mode.menu.performIdentifierAction(R.id.customactionmode_web_search, 0)
        val search = Uri.parse(shadowOf(activity).nextStartedActivity.dataString)
        // The parameter p carries the selected words unchanged, and fr carries a fixed value for
        // this menu.
        assertEquals("富士山", search.getQueryParameter("p"))
        assertEquals("yjapp3_and_menu", search.getQueryParameter("fr"))
    }

    @Test
    fun selectedWordsWithQuotesGoToTheSheet() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val activity = Robolectric.buildActivity(BrowserActivity::class.java, BrowserIntents.createIntent(context, "https://news.portal.example/articles/2"))
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = activity.requireBrowser().tabManager().getCurrentTab()!!.webView as ActionModeWebView
        assertNotNull(webView.startActionMode(PageSelectionMenu(), ActionMode.TYPE_FLOATING))
        shadowOf(Looper.getMainLooper()).idle()
        // The script's list as the web view hands it back: a JSON string of the JSON array.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue(Gson().toJson(Gson().toJson(listOf("富士山は\"日本一\"の山"))))
        shadowOf(Looper.getMainLooper()).idle()

        val page = activity.supportFragmentManager.findFragmentByTag("BrowserFragment") as BrowserFragment
        val sheet = page.childFragmentManager.findFragmentById(R.id.searchBottomSheetContainer) as SearchBottomSheetFragment
        assertEquals("富士山は\"日本一\"の山", sheet.binding.inputTextView.text.toString())
    }

    /** The web view's own menu of a selection (cut and paste only show in a text field). */
    private class PageSelectionMenu : ActionMode.Callback2() {
        /**
         * Returning true from onCreateActionMode is what lets startActionMode return a mode at
         * all; false would cancel it.
         */
        override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true
        /**
         * Returning false means this callback handles no item itself, so item actions come only
         * from the menu added around it.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false
        override fun onDestroyActionMode(mode: ActionMode) = Unit
    }
}
