/*
 * Checks the top tab search screen as it is reached from YJATabBrowserActivity2's search key.
 * ApiServerRule supplies the mock API server. Before each test the domain registry is set up, the
 * search history table is emptied, and the browser window list, new-window flag and last query are
 * reset; Koin is stopped after each test. One test types a word, waits for the two served
 * suggestions, taps the first and checks the results URL, that the screen finishes, that the word
 * is kept in history and that the browser loads the URL. The other lists a stored word for an
 * empty box, fills the box from its arrow and clears the history through the delete link.
 */
package jp.co.weltalin.android.toptab.search.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper
import jp.co.weltalin.android.yjtop.provider.YJADataDBHelper
import jp.co.weltalin.android.yjtop.provider.YJADataSearchHistory
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The older top tab's search: opened from the old tab browser, a typed word's suggestions search in the old tab browser; the history. */
@RunWith(RobolectricTestRunner::class)
class ToptabSearchActivityTest {

    @get:Rule
    val api = ApiServerRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun newProcess() {
        DomainRegistry.init(app)
        YJADataDBHelper.getInstance().writableDatabase.delete("SEARCH_HISTORY", null, null)
        YJASharedPreferencesHelper.getInstance().setBrowserWindowUrlList(emptyList<String>())
        YJASharedPreferencesHelper.getInstance().setBrowserOpenNewWindow(false)
        YJASharedPreferencesHelper.getInstance().setSearchLastQuery("")
    }

    @After
    fun tearDown() = stopKoin()

    private fun idleUntil(condition: () -> Boolean) = waitUntil(done = condition)

    /**
     * Reads column 1 of each history row until the cursor ends; use closes the cursor.
     */
    private fun history(): List<String> = YJADataSearchHistory.getSearchHistory(app).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList()
    }

    /** Opened by the old tab browser's search key, as the program opens it. */
    private fun open(): ToptabSearchActivity {
        val browser = Robolectric.buildActivity(YJATabBrowserActivity2::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/one.html"))).setup().get()
        browser.onSearchRequested()
        // The intent the browser started is checked to target the search screen and is then used
        // to build it.
        val intent = shadowOf(browser).nextStartedActivity
        assertEquals(ToptabSearchActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ToptabSearchActivity::class.java, intent).setup().get()
    }

    @Test
    fun typedWordsSuggestionOpensItsResultsInTheOldTabBrowserAndIsKept() {
        val search = open()
        api.server.enqueue(MockResponse().setBody(
            """{"@query":"ca","@id":"s1","Result":[{"Suggest":"cat","Url":"https://s.example/1"},{"Suggest":"cap","Url":"https://s.example/2"}]}"""))
        // Typing the word triggers the suggestion request answered by the response queued above.
        search.findViewById<EditText>(R.id.edt_search).setText("ca")
        val list = search.findViewById<ListView>(R.id.lst_suggest)
        idleUntil { list.adapter.count == 2 }
        // takeRequest gives the suggestion request, and its path is checked without the query.
        assertEquals("/v1/search/suggest", api.server.takeRequest().requestUrl!!.encodedPath)
        // populateItems lays out the list rows, so getChildAt returns them.
        shadowOf(list).populateItems()
        val row = list.getChildAt(0)
        assertEquals("cat", row.findViewById<TextView>(R.id.txt_word).text.toString())

        row.performClick()
        val results = shadowOf(search).nextStartedActivity
        assertEquals(YJATabBrowserActivity2::class.java.name, results.component!!.className)
        val url = results.dataString!!
        // The results URL keeps its fixed prefix and ends with the chosen word as the p parameter.
        assertTrue(url, url.startsWith("http://search.weltalin.co.jp/search?ei=UTF-8&fr=yjapp_tab_wv") && url.endsWith("&p=cat"))
        assertTrue(search.isFinishing)
        // Polls, since the history write may land after the click returns.
        idleUntil { history() == listOf("cat") }

        // Building the browser from the results intent loads that URL in its first WebView.
        val browser = Robolectric.buildActivity(YJATabBrowserActivity2::class.java, results).setup().get()
        val page = browser.findViewById<android.view.ViewGroup>(R.id.ycb_content).getChildAt(0) as WebView
        assertEquals(Uri.parse(url).toString(), shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun emptyBoxListsTheHistoryWhoseArrowFillsTheBoxAndWhoseLinkDeletesIt() {
        // Stored before the screen opens, so the empty box lists it.
        YJADataSearchHistory.addWord(app, "dog")
        val search = open()
        val list = search.findViewById<ListView>(R.id.lst_suggest)
        val delete = search.findViewById<View>(R.id.txt_delete)
        // Waits for the single history row and the delete link to appear.
        idleUntil { list.adapter.count == 1 && delete.visibility == View.VISIBLE }
        shadowOf(list).populateItems()

        list.getChildAt(0).findViewById<View>(R.id.txt_arrow).performClick()
        // The arrow copies the word into the box with a trailing space.
        assertEquals("dog ", search.findViewById<EditText>(R.id.edt_search).text.toString())

        delete.performClick()
        // The delete link empties the stored history.
        idleUntil { history().isEmpty() }
    }
}
