/*
 * Covers the search screen in its two forms. The web form, CommonAssistSearchFragment, hosts a
 * suggest page in a web view; the vertical form, NativeAssistSearchFragment, lists server
 * suggestions and history in a RecyclerView. Each test starts the screen the way a caller would,
 * through one of SearchActivity's static start methods on a throwaway host activity. It then
 * builds the activity from the intent that host recorded. Suggestions come from ApiServerRule's
 * mock server and history goes through the registry's history repository; asynchronous results are
 * awaited by polling with waitUntil. After each test the search URL property is cleared and Koin
 * is stopped.
 */
package jp.co.weltalin.android.yjtop.search

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.search.SearchFr
import jp.co.weltalin.android.yjtop.browser.BrowserActivity
import jp.co.weltalin.android.yjtop.common.ui.BaseHeaderView
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.util.AppUrls
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SearchActivityTest {

    @get:Rule
    val api = ApiServerRule()

    /** The registry as a start with the server setting makes it (the app's start may have read the API before). */
    @Before
    fun setUp() {
        DomainRegistry.init(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() {
        // Only one test sets it; clearing it here keeps its value from reaching later tests.
        System.clearProperty(AppUrls.SEARCH_URL_PROPERTY)
        stopKoin()
    }

    /** Starts the search screen as [start] asks from a host screen. */
    private fun openSearch(start: (Activity) -> Unit): SearchActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(host)
        // Robolectric records the host's started intent instead of launching it, so this is
        // exactly the intent the start method built.
        val intent: Intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    /**
     * Polls the condition through waitUntil, for results that arrive after network round trips or
     * database work.
     */
    private fun idleUntil(condition: () -> Boolean) = waitUntil(done = condition)

    @Test
    fun typingShowsTheServersSuggestions() {
        // One response is queued, so only the first suggest request gets these two entries.
        api.server.enqueue(MockResponse().setBody(
            """{"@query":"ne","@id":"s1","Result":[{"Suggest":"neko","Url":"https://s.example/1"},{"Suggest":"nezumi","Url":"https://s.example/2"}]}"""))
        // From a browser page of the image search: the vertical search screen.
        val activity = openSearch {
            // An image search results address as origin selects the vertical form with the native
            // suggestion list.
            SearchActivity.startUrlSearch(it, "browser", SearchFr.OriginService.BROWSER, "https://search.weltalin.co.jp/image/search", "", "")
        }
        val list = activity.findViewById<RecyclerView>(R.id.result_list)

        activity.findViewById<BaseHeaderView>(R.id.search_review_header).getSearchHeaderEditText().setText("ne")
        // Setting the text sends the suggest request; the list reaches two rows once the response
        // is bound.
        idleUntil { list.childCount == 2 }

        val request = api.server.nextRequest()!!
        assertEquals("/v1/search/suggest", request.requestUrl!!.encodedPath)
        // The box's text is sent unchanged as the query parameter.
        assertEquals("ne", request.requestUrl!!.queryParameter("query"))
        assertEquals(listOf("neko", "nezumi"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.search_suggest_text).text.toString()
        })
    }

    @Test
    fun submittedQueryOpensTheResultsInTheBrowser() {
        // Must be set before the screen is built, because the suggest page address checked below
        // is built on this base.
        System.setProperty(AppUrls.SEARCH_URL_PROPERTY, "https://search.test")
        val activity = openSearch { SearchActivity.startWebSearch(it, "home", SearchFr.OriginService.HOME) }
        // The web search screen shows the search site's suggest page.
        val webView = activity.findViewById<android.webkit.WebView>(R.id.suggest_web_view)
        assertEquals("https://search.test/suggest_static/android/v4/index.html", shadowOf(webView).lastLoadedUrl)

        val box = activity.findViewById<BaseHeaderView>(R.id.search_header).getSearchHeaderEditText()
        box.setText("天気")
        // Enter submits the query: the browser screen is started with the results and the search
        // screen finishes.
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, opened.component!!.className)
        val url = Uri.parse(opened.dataString)
        // The results address does not use the property's base; the checks compare the path
        // without its query, then the typed word, the encoding and the source parameters one by
        // one.
        assertEquals("https://search.weltalin.co.jp/search", url.buildUpon().clearQuery().build().toString())
        assertEquals("天気", url.getQueryParameter("p"))
        assertEquals("UTF-8", url.getQueryParameter("ei"))
        assertEquals("yjapp3_and", url.getQueryParameter("fr"))
        assertTrue(activity.isFinishing)
    }

    /**
     * Blocks for the first emission of the history stream and maps it to the query strings in the
     * repository's order.
     */
    private fun storedHistory() = DomainRegistry.getInstance().historyRepository.observeSearchHistory().blockingFirst().map { it.query }

    private fun openImageSearch() = openSearch {
        SearchActivity.startUrlSearch(it, "browser", SearchFr.OriginService.BROWSER, "https://search.weltalin.co.jp/image/search", "", "")
    }

    @Test
    fun searchedWordIsShownInTheHistoryAndCanBeCleared() {
        // The queued reply for the suggest request; its empty Result leaves no suggestions in the
        // list.
        api.server.enqueue(MockResponse().setBody("""{"@query":"neko","@id":"s1","Result":[]}"""))
        val first = openImageSearch()
        val box = first.findViewById<BaseHeaderView>(R.id.search_review_header).getSearchHeaderEditText()
        box.setText("neko")
        box.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // The history write completes asynchronously, so the second visit waits for it first.
        idleUntil { storedHistory().isNotEmpty() }

        // The next visit shows the word under the empty box, with the row that clears the history.
        val second = openImageSearch()
        val list = second.findViewById<RecyclerView>(R.id.result_list)
        // Two rows: the stored word first, then the row that clears the history, clicked below.
        idleUntil { list.childCount == 2 }
        assertEquals("neko", list.getChildAt(0).findViewById<TextView>(R.id.search_suggest_text).text.toString())

        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (second.supportFragmentManager.findFragmentByTag("TAG_HISTORY_RESET_DIALOG") as DialogFragment).dialog as AlertDialog
        // Confirming the dialog empties both the stored history and the list; the test waits for
        // both together.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { list.childCount == 0 && storedHistory().isEmpty() }
        assertEquals(0, list.childCount)
        assertEquals(emptyList<String>(), storedHistory())
    }

    @Test
    fun suggestPageGetsTheHistoryAndItsDeleteLinkRemovesAnEntry() {
        // The second argument orders entries: neko with 2 is newer than inu with 1, so neko is
        // index 0 in the newest-first list.
        DomainRegistry.getInstance().historyRepository.upsertSearchHistory("inu", 1L).blockingAwait()
        DomainRegistry.getInstance().historyRepository.upsertSearchHistory("neko", 2L).blockingAwait()
        val activity = openSearch { SearchActivity.startWebSearch(it, "home", SearchFr.OriginService.HOME) }
        val webView = activity.findViewById<WebView>(R.id.suggest_web_view)
        val client = shadowOf(webView).webViewClient

        // A null URL is enough here; the page is set up once both this finish and the history read
        // have happened.
        client.onPageFinished(webView, null)
        idleUntil { shadowOf(webView).lastEvaluatedJavascript.orEmpty().startsWith("SearchAssist.setQuery") }
        // The page is initialised (with the history, newest first) once both page and history are in;
        // its delete link names an entry by that index.

        client.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            // index=0 names neko, the newest entry, so only inu should remain.
            override fun getUrl() = Uri.parse("yjtopapp://search/history/delete?index=0")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        idleUntil { storedHistory() == listOf("inu") }
        assertEquals(listOf("inu"), storedHistory())
    }

    @Test
    fun newSearchOfAnotherKindSwapsTheFragmentOfTheSameKindTakesItsQuery() {
        api.server.enqueue(MockResponse().setBody("""{"@query":"cat","@id":"s1","Result":[]}"""))
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SearchActivity.startWebSearch(host, "home", SearchFr.OriginService.HOME)
        val controller = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val activity = controller.get()
        // The fragment sits directly in the content view, so findFragmentById returns the one
        // currently shown.
        val first = activity.supportFragmentManager.findFragmentById(android.R.id.content)
        assertTrue(first is CommonAssistSearchFragment)

        // A web search with a query keeps the web fragment and shows the query.
        SearchActivity.startWebSearchWithQuery(host, "other", SearchFr.OriginService.TREND_HEADER, "桜")
        // Delivers the next start to the running screen instead of building a new one.
        controller.newIntent(shadowOf(host).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        // The very same instance: a web search with a query keeps the web fragment and only fills
        // its box.
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) === first)
        assertEquals("桜", activity.findViewById<BaseHeaderView>(R.id.search_header).getQuery())

        // An image results page asks for the vertical search screen.
        SearchActivity.startUrlSearch(host, "browser", SearchFr.OriginService.BROWSER, "https://search.weltalin.co.jp/image/search?p=cat", "", "")
        controller.newIntent(shadowOf(host).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        // A different kind replaces the fragment, and the new one shows cat, the p parameter of
        // the given address.
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is NativeAssistSearchFragment)
        assertEquals("cat", activity.findViewById<BaseHeaderView>(R.id.search_review_header).getQuery())
    }
}
