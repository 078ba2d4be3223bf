/*
 * Checks RemoteApi against the ApiServerRule server mounted under /api/. Each test queues one
 * response, calls the API from RemoteApi.Factory().create(), and maps or observes the result. The
 * ranking test checks the request path and that an unrecognised related type and rank status map
 * to their Unknown values. The other tests check that a 503 surfaces as RemoteApi.HttpException
 * with that code, and that a top-links body without its list maps to an empty list.
 */
package jp.co.weltalin.android.yjtop.network

import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.domain.repository.RemoteApi
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TopLinkListMapper
import jp.co.weltalin.android.yjtop.domain.repository.mapper.TrendSearchWordRankingMapper
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class RemoteApiTest {

    @get:Rule
    val api = ApiServerRule("/api/")
    private val server = api.server

    @Test
    fun trendRankingIsFetchedFromTheConfiguredServerAndMapped() {
        server.enqueue(MockResponse().setBody(
            """{"trendLive":{"word":"w","wordAId":1,"chartWord":"c","searchUrl":"s","badgeId":2,
               "relatedInfos":[{"relatedType":"text","text":"t","linkUrl":"l","aId":3},{"relatedType":"video"}]},
               "trendRanking":{"lastUpdateTime":10,"nextUpdateTime":20,"rankings":[
               {"word":"a","chartWord":"a","searchUrl":"u","rankStatus":"new","relatedInfo":{}},
               {"word":"b","chartWord":"b","searchUrl":"u","rankStatus":"sideways","relatedInfo":{}}]}}"""))

        val ranking = RemoteApi.Factory().create().getTrendSearchWordRanking()
            .map(TrendSearchWordRankingMapper()).blockingGet()

        assertEquals("/api/v1/trend/searchWordRanking", server.takeRequest().path)
        // The text info keeps the fields it was served and has null in the others, while the
        // "video" entry becomes Unknown.
        assertEquals(
            listOf(TrendSearchWordRanking.TrendLive.RelatedInfo.Text(null, "t", "l", null, 3),
                TrendSearchWordRanking.TrendLive.RelatedInfo.Unknown),
            ranking.trendLive!!.relatedInfos)
        // "new" maps to NEW, and "sideways" is expected to map to UNKNOWN.
        assertEquals(
            listOf(TrendSearchWordRanking.TrendRanking.RankStatus.NEW, TrendSearchWordRanking.TrendRanking.RankStatus.UNKNOWN),
            ranking.trendRanking.rankings.map { it.rankStatus })
    }

    @Test
    fun serverErrorIsAnHttpException() {
        server.enqueue(MockResponse().setResponseCode(503))

        // test().await() blocks until the Single ends, and single() requires exactly one error.
        val error = RemoteApi.Factory().create().getTrendSearchWordRanking().test().await().errors().single()

        assertTrue(error is RemoteApi.HttpException && error.code == 503)
    }

    @Test
    fun localTopLinksWithoutTheirListAreNone() {
        server.enqueue(MockResponse().setBody("{}"))

        val links = RemoteApi.Factory().create().getTopLinks("13101").map(TopLinkListMapper()).blockingGet()

        assertEquals(emptyList<Any>(), links)
    }
}
