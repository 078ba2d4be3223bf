/*
 * Opens ThemeDetailActivity for t1 against a dispatcher that fails with 500 until up is set, and
 * then serves one article on page 1. The test waits for the retry footer and its error message
 * among the attached rows. It then sets up, taps retry and waits for the article title to appear.
 */
package jp.co.weltalin.android.yjtop.follow

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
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

/** The theme detail's error path: a failed first page shows the error with a retry button, which loads the page again. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ThemeDetailActivityTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun aFailedFirstPageShowsTheErrorAndItsRetryLoadsThePage() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        DomainRegistry.init(context)
        // Read by the dispatcher on each request, so flipping it changes the next answer.
        var up = false
        api.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (up && request.path == "/v1/follow/theme/detail?id=t1&page=1") MockResponse().setBody(
                """{"ResultSet":{"@totalResultsAvailable":1,"@totalResultsReturned":1,"@firstResultPosition":0,""" +
                    """"Theme":{"Id":"t1","Name":"Golf","Url":"https://theme.example/t1","IsFollow":true},"RelationTheme":[],"Result":[""" +
                    """{"Type":"article","Content":{"Id":"a1","Title":"Final round","Url":"https://news.example/a1","UpdateTime":"1","ProvideSiteName":"Sports","Media":{"Type":0}}}]}}"""
            ) else MockResponse().setResponseCode(500)
        }
        val detail = Robolectric.buildActivity(ThemeDetailActivity::class.java, ThemeDetailActivity.createIntent(context, "t1")).setup().get()
        val list = detail.findViewById<RecyclerView>(R.id.theme_detail_list)
        // Re-reads the attached children on each call, because the list's rows change between the
        // error and the loaded page.
        val rows = { (0 until list.childCount).map { list.getChildAt(it) } }
        waitFor { rows().any { it.findViewById<View>(R.id.follow_footer_retry) != null } }
        // firstNotNullOf finds the row that holds the state message.
        assertEquals(detail.getString(R.string.follow_detail_error), rows().firstNotNullOf { it.findViewById<TextView>(R.id.follow_state_message) }.text.toString())

        // Set before the tap, so the retry's request is the one served.
        up = true
        rows().firstNotNullOf { it.findViewById<View>(R.id.follow_footer_retry) }.performClick()
        val titles = { rows().mapNotNull { it.findViewById<TextView>(R.id.follow_article_title)?.text?.toString() } }
        waitFor { titles().isNotEmpty() }
        assertEquals(listOf("Final round"), titles())
    }

    private fun waitFor(condition: () -> Boolean) = waitUntil(done = condition)
}
