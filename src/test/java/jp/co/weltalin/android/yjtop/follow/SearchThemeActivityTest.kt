/*
 * Drives SearchThemeActivity against a mock server whose dispatcher answers only the search paths
 * each test expects and fails the rest. Typing into the query field is what starts a search. The
 * tests then poll until the result adapter or the message view changes. Results are read through
 * the adapter under the list's HeaderViewListAdapter and turned into rows with getView. The last
 * test carries the tapped theme's intent into ThemeDetailActivity and reads the article titles
 * from its RecyclerView.
 */
package jp.co.weltalin.android.yjtop.follow

import android.os.Looper
import android.widget.EditText
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.weltalin.android.yjtop.R
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.stream2.waitUntil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import java.time.Duration

/**
 * The theme search: a typed word is searched on the server and the themes found are listed, each with its follow
 * button; no theme found or a failed search shows its message; a theme tap opens the theme's detail with its articles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class SearchThemeActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aTypedWordIsSearchedAndTheThemesFoundAreListed() {
        DomainRegistry.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        api.server.dispatcher = object : Dispatcher() {
            // Only query=ball page 1 is served: Baseball is followed (IsFollow 1) and Football is
            // not.
            override fun dispatch(request: RecordedRequest) = if (request.path == "/v1/follow/themes/search?query=ball&page=1") MockResponse().setBody(
                """{"ResultSet":{"@totalResultsReturned":2,"@totalResultsAvailable":2,"@firstResultPosition":1,"Result":[""" +
                    listOf("Baseball" to 1, "Football" to 0).joinToString(",") { (name, follow) ->
                        """{"Id":"$name","Name":"$name","ImageUrl":"https://i.example/$name.png","UpdateTime":"1","IsFollow":$follow,"FollowUserNum":1200}"""
                    } + "]}}"
            ) else MockResponse().setResponseCode(404)
        }
        val activity = Robolectric.buildActivity(SearchThemeActivity::class.java).setup().get()

        // Setting the text alone starts the search; no submit is pressed.
        activity.findViewById<EditText>(R.id.search_theme_query_text).setText("ball")
        val list = activity.findViewById<ListView>(R.id.follow_edit_list)
        // The list adapter wraps the results with headers or footers; wrappedAdapter counts only
        // the themes.
        val results = (list.adapter as HeaderViewListAdapter).wrappedAdapter
        waitFor { results.count >= 2 }

        // A null convertView makes each row anew from the adapter's data.
        val rows = (0 until 2).map { results.getView(it, null, list) }
        assertEquals(listOf("Baseball", "Football"), rows.map { it.findViewById<TextView>(R.id.follow_theme_name).text.toString() })
        // Baseball is followed: its button shows "フォロー中"; Football's offers "フォロー".
        assertEquals(listOf(true, false), rows.map { it.findViewById<TextView>(R.id.follow).visibility == android.view.View.VISIBLE })
        // Once results are in, the list is visible.
        assertEquals(android.view.View.VISIBLE, list.visibility)
    }

    @Test
    fun aWordWithNoThemeShowsItsMessageAndAFailedSearchTheFailure() {
        DomainRegistry.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        api.server.dispatcher = object : Dispatcher() {
            // Any path with query=none gets an empty result; all others, including the search for
            // fail, get 500.
            override fun dispatch(request: RecordedRequest) = if (request.path!!.contains("query=none")) MockResponse().setBody(
                """{"ResultSet":{"@totalResultsReturned":0,"@totalResultsAvailable":0,"@firstResultPosition":1,"Result":[]}}"""
            ) else MockResponse().setResponseCode(500)
        }
        val activity = Robolectric.buildActivity(SearchThemeActivity::class.java).setup().get()
        val message = activity.findViewById<TextView>(R.id.follow_edit_message)

        activity.findViewById<EditText>(R.id.search_theme_query_text).setText("none")
        // The message starts empty and is filled by the no-result reply.
        waitFor { message.text.isNotEmpty() }
        assertEquals(activity.getString(R.string.follow_search_no_result_message), message.text.toString())
        activity.findViewById<EditText>(R.id.search_theme_query_text).setText("fail")
        // The message is already non-empty, so the wait is for it to differ from the no-result
        // text.
        waitFor { message.text.toString() != activity.getString(R.string.follow_search_no_result_message) }
        assertEquals(activity.getString(R.string.follow_search_error_message), message.text.toString())
    }

    @Test
    fun aThemeTapOpensTheThemeDetailWithItsArticles() {
        DomainRegistry.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        api.server.dispatcher = object : Dispatcher() {
            // The search finds one theme, t1; its detail page 1 carries two articles.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/v1/follow/themes/search?query=ball&page=1" -> MockResponse().setBody(
                    """{"ResultSet":{"@totalResultsReturned":1,"@totalResultsAvailable":1,"@firstResultPosition":1,"Result":[""" +
                        """{"Id":"t1","Name":"Baseball","ImageUrl":"https://i.example/b.png","UpdateTime":"1","IsFollow":0,"FollowUserNum":3}]}}"""
                )
                "/v1/follow/theme/detail?id=t1&page=1" -> MockResponse().setBody(
                    """{"ResultSet":{"@totalResultsAvailable":2,"@totalResultsReturned":2,"@firstResultPosition":0,""" +
                        """"Theme":{"Id":"t1","Name":"Baseball","Url":"https://theme.example/t1","IsFollow":false,"FollowUserNum":3,"UpdateTime":"1"},"RelationTheme":[],"Result":[""" +
                        listOf("Opening day", "Home run").joinToString(",") {
                            """{"Type":"article","Content":{"Id":"$it","Title":"$it","Url":"https://news.example/$it","UpdateTime":"1","ProvideSiteName":"Sports","Media":{"Type":0}}}"""
                        } + "]}}"
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
        val search = Robolectric.buildActivity(SearchThemeActivity::class.java).setup().get()
        search.findViewById<EditText>(R.id.search_theme_query_text).setText("ball")
        val list = search.findViewById<ListView>(R.id.follow_edit_list)
        // Waits on the wrapped results, since the outer adapter's count includes any header or
        // footer.
        waitFor { (list.adapter as HeaderViewListAdapter).wrappedAdapter.count >= 1 }
        // Clicks the first list position with a freshly made row; the activity answers by starting
        // the theme detail.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val intent = shadowOf(search).nextStartedActivity
        assertEquals(ThemeDetailActivity::class.java.name, intent.component!!.className)

        // Built from the started intent, so the detail loads t1, the id that the search result
        // carried.
        val detail = Robolectric.buildActivity(ThemeDetailActivity::class.java, intent).setup().get()
        val articles = detail.findViewById<RecyclerView>(R.id.theme_detail_list)
        // mapNotNull skips any row without an article title.
        val titles = { (0 until articles.childCount).mapNotNull { articles.getChildAt(it).findViewById<TextView>(R.id.follow_article_title)?.text?.toString() } }
        waitFor { titles().size >= 2 }
        assertEquals(listOf("Opening day", "Home run"), titles())
    }

    /**
     * Shared polling helper, here with its condition passed by name.
     */
    private fun waitFor(condition: () -> Boolean) = waitUntil(done = condition)
}
