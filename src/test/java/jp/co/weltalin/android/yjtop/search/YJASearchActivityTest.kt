/*
 * Tests the older search screen, which is started with an origin, a search kind and an optional
 * word. It lists server suggestions, or the stored search history when the box is empty, in a
 * ListView. Choosing a suggestion opens the old tab browser with a results address built from the
 * kind, the typed word, the row's position and the chosen word, and stores the chosen word in the
 * history. Each test starts from an emptied SEARCH_HISTORY table, and history() reads the table
 * back through YJADataSearchHistory's cursor.
 */
package jp.co.weltalin.android.yjtop.search

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.browser2.YJATabBrowserActivity2
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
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

/** The old generation's search: opened with a kind and a word, a suggestion searches that kind in the old tab browser; the history. */
@RunWith(RobolectricTestRunner::class)
class YJASearchActivityTest {

    @get:Rule
    val api = ApiServerRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun newProcess() {
        DomainRegistry.init(app)
        // Empties the history table so entries from earlier tests cannot show up in the lists or
        // the history checks.
        YJADataDBHelper.getInstance().writableDatabase.delete("SEARCH_HISTORY", null, null)
    }

    @After
    fun tearDown() = stopKoin()

    private fun idleUntil(condition: () -> Boolean) = waitUntil(done = condition)

    /**
     * Reads column 1 of each row until the cursor runs out; use closes the cursor even when
     * reading throws.
     */
    private fun history(): List<String> = YJADataSearchHistory.getSearchHistory(app).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList()
    }

    private fun open(type: Int, word: String?): YJASearchActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Every test here starts with the FROM_TOP origin.
        YJASearchActivity.start(host, YJASearchActivity.FROM_TOP, type, word)
        return Robolectric.buildActivity(YJASearchActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun suggestionOfTheGivenWordSearchesTheChosenKindWithTheTypedWordAndPlace() {
        api.server.enqueue(MockResponse().setBody(
            """{"@query":"ca","@id":"s1","Result":[{"Suggest":"cat","Url":"https://s.example/1"},{"Suggest":"cap","Url":"https://s.example/2"}]}"""))
        // Kind 2 with the word ca fills the box and selects the image radio button, as the next
        // two checks show.
        val search = open(2, "ca")
        assertEquals("ca", search.findViewById<EditText>(R.id.edtSearch).text.toString())
        assertEquals(R.id.image, search.findViewById<RadioGroup>(R.id.search_items).checkedRadioButtonId)
        val list = search.findViewById<ListView>(R.id.lstSuggest)
        idleUntil { list.adapter.count == 2 }
        // Makes child views from the adapter's rows so that getChildAt can find them.
        shadowOf(list).populateItems()
        val row = list.getChildAt(1)
        assertEquals("cap", row.findViewById<TextView>(R.id.txtSuggest).text.toString())

        row.performClick()
        val results = shadowOf(search).nextStartedActivity
        assertEquals(YJATabBrowserActivity2::class.java.name, results.component!!.className)
        val url = results.dataString!!
        // Row 1 (cap) gives aq=1, the typed ca as oq and the chosen word as p at the end. The
        // message argument prints the address if the check fails.
        assertTrue(url, url.startsWith("http://image.search.weltalin.co.jp/search?oq=ca&aq=1&ei=UTF-8&fr=yjapp2_and") && url.endsWith("&p=cap"))
        // Only the chosen word is stored, not the typed one.
        idleUntil { history() == listOf("cap") }
    }

    @Test
    fun emptyBoxListsTheHistoryWithADeleteRowThatClearsIt() {
        YJADataSearchHistory.addWord(app, "dog")
        // Kind 1 with no word leaves the box empty, which makes the list show the history.
        val search = open(1, null)
        val list = search.findViewById<ListView>(R.id.lstSuggest)
        // the word and the delete row, then the footer
        idleUntil { list.adapter.count == 3 }
        // Position 1 is the delete row after the single stored word at 0; clicking it clears the
        // whole history table.
        shadowOf(list).performItemClick(1)
        idleUntil { history().isEmpty() }
    }
}
