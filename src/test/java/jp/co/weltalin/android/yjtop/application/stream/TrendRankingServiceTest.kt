/*
 * Checks TrendRankingService for a device in the trend ranking bucket. The bucket value is sent
 * with the request, and the served sections are mapped into typed sections and articles. A forced
 * refresh that fails answers the ranking already cached.
 */
package jp.co.weltalin.android.yjtop.application.stream

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.bucket.BucketService
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TrendRankingServiceTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    @get:Rule
    val api = ApiServerRule()
    private val server = api.server

    /**
     * Builds one ranking item's JSON. A contentId becomes a quoted shannonContentId, and null
     * becomes a JSON null: "c1" gives "shannonContentId":"c1", while null gives
     * "shannonContentId":null.
     */
    private fun item(text: String, contentId: String?) =
        """{"text":"$text","subText":"cp","imageUrl":null,"linkUrl":"https://r.example/","isAscending":null,"retweetCount":null,
           "likesCount":null,"shannonServiceId":null,"shannonContentId":${contentId?.let { "\"$it\"" }},"isOptimizedContent":null,
           "logParams":{"custom":[]}}"""

    @Test
    fun theTargetBucketGetsTheRankingAndAFailedRefreshFallsBackToTheCache() {
        // commit writes synchronously, so the bucket value is in place before the service is
        // built; the request must carry this same "target" value as bucket.
        context.getSharedPreferences(BucketService.NAME, Context.MODE_PRIVATE).edit().putString("all_tab_trend_ranking", "target").commit()
        server.enqueue(MockResponse().setBody(
            """{"results":[{"type":"digest","title":"Now","updatedText":"10:00","readMore":{"linkUrl":"https://r.example/all","logParams":{"custom":[{"key":"sec","value":"rank"}]}},
               "ranking":[${item("Story", "c1")},${item("word", null)}]},
               {"type":"unknown","title":"x","updatedText":"","readMore":{"linkUrl":"","logParams":{"custom":[]}},"ranking":[]}]}"""
        ))
        // This second response is used only by the forced refresh at the end.
        server.enqueue(MockResponse().setResponseCode(500))
        val service = TrendRankingService(DomainRegistry.init(context))

        val ranking = service.getTrendRanking(forceRefresh = false).blockingGet().body()

        assertEquals("target", server.takeRequest().requestUrl!!.queryParameter("bucket"))
        // The response has two sections, but the one of type "unknown" is not in the result, so
        // single() holds only the digest.
        val digest = ranking.results.single() as TrendRanking.Section.Digest
        // readMore's custom log pairs become a key-to-value map.
        assertEquals(mapOf("sec" to "rank"), digest.logCustom)
        // The item with a shannonContentId maps to a News article, and the one with null maps to a
        // Search article.
        assertTrue(digest.articles[0] is TrendRanking.Article.News)
        assertTrue(digest.articles[1] is TrendRanking.Article.Search)

        // The refresh gets the 500, and what it returns compares equal to the ranking mapped by
        // the first call.
        assertEquals(ranking, service.getTrendRanking(forceRefresh = true).blockingGet().body()) // 500: the cached ranking
        assertEquals(2, server.requestCount)
    }
}
