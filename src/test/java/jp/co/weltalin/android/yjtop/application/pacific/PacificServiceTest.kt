/*
 * Checks that getArticle requests the article path with the content id as the id parameter, and
 * maps the answer's fields onto the article, including the nested share title.
 */
package jp.co.weltalin.android.yjtop.application.pacific

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class PacificServiceTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun anArticleIsFetchedByItsIdAndMapped() {
        // The answer also has createTime and webUrl, but only five of the mapped fields are
        // checked.
        api.server.enqueue(MockResponse().setBody(
            """{"article":{"html":"<p>body</p>","contentId":"c1","createTime":1700000000,"articleId":"a1","mediaId":"m1",
               "webUrl":"https://news.example/a1","share":{"title":"Share","url":"https://news.example/s"}}}"""
        ))
        val service = PacificService(DomainRegistry.init(ApplicationProvider.getApplicationContext()))

        val article = service.getArticle("c1").blockingGet()

        val request = api.server.takeRequest().requestUrl!!
        assertEquals("/v1/pacific/article", request.encodedPath)
        assertEquals("c1", request.queryParameter("id"))
        // Comparing the fields as one list shows every mismatch in a single failure message.
        assertEquals(listOf("<p>body</p>", "c1", "a1", "m1", "Share"),
            listOf(article.html, article.contentId, article.articleId, article.mediaId, article.shareTitle))
    }
}
