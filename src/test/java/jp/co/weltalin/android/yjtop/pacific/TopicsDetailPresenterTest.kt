/*
 * Drives TopicsDetailFragmentPresenter against the mock API server and records each view callback
 * as a string, in call order, so each test can compare the whole sequence at once. Each test
 * queues one answer and builds and starts the presenter through fetch, which pumps the main looper
 * until two events have arrived. The test then checks the request sent and the event list, and for
 * the error case also checks what retry does.
 */
package jp.co.weltalin.android.yjtop.pacific

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.stream2.runUntilRest
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import jp.co.weltalin.android.yjtop.stream2.nextRequest

/** The topics detail presenter loads the topic's article from the API and shows it; a topic missing from the answer is an error whose retry fetches nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TopicsDetailPresenterTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * Each callback becomes one string in events. The article entry carries both the topic id and
     * the html, so a wrong article or wrong body fails the comparison.
     */
    private class View : TopicsDetailView {
        val events = mutableListOf<String>()
        override fun showLoading() { events += "loading" }
        override fun hideLoading() { events += "loaded" }
        override fun showArticle(article: PacificArticle) { events += "article ${article.topicsId} ${article.html}" }
        override fun showError(e: Throwable) { events += "error ${e.javaClass.simpleName}" }
        override fun showErrorRetry() { events += "retry" }
    }

    private fun answer(topicsId: String) = """{"article":[{"topicsId":"$topicsId","contentId":"c1","html":"<h1>Title</h1><p>body</p>",
        "webUrl":"https://news.example/t","sec":"s","createTime":1700000000,"share":{"title":"T","url":"https://news.example/s"}}]}"""

    private fun fetch(topicsId: String, view: View): TopicsDetailFragmentPresenter {
        // The registry is made after the server setting, as a start with the setting makes it.
        val presenter = TopicsDetailFragmentPresenter(view, DomainRegistry.init(ApplicationProvider.getApplicationContext()), topicsId)
        presenter.fetchTopicsDetail()
        // Two events is the first point at which either path has shown its outcome: success gives
        // loading then the article, and the failure gives loading then the error.
        runUntilRest { view.events.size >= 2 }
        return presenter
    }

    @Test
    fun theTopicsArticleIsShown() {
        api.server.enqueue(MockResponse().setBody(answer("t1")))
        val view = View()

        fetch("t1", view)

        // nextRequest takes the first recorded request; the !! makes the test fail if the
        // presenter sent none.
        val request = api.server.nextRequest()!!.requestUrl!!
        assertEquals("/v1/pacific/topics", request.encodedPath)
        assertEquals("t1", request.queryParameter("id"))
        assertEquals(listOf("loading", "article t1 <h1>Title</h1><p>body</p>", "loaded"), view.events)
    }

    @Test
    fun aTopicMissingFromTheAnswerIsAnErrorAndItsRetryFetchesNothing() {
        // The answer's only article has the topic id "other", while the presenter asks for "t2",
        // so no article in the answer matches.
        api.server.enqueue(MockResponse().setBody(answer("other")))
        val view = View()

        val presenter = fetch("t2", view)
        // Retry is called after the error has been shown, so its effect is added to the same event
        // list.
        presenter.retry()

        assertEquals(listOf("loading", "error TopicsDetailException", "retry"), view.events)
        // A count of one means the retry added the "retry" event but sent no second request to the
        // server.
        assertEquals(1, api.server.requestCount)
    }
}
