/*
 * Serves a two-word ranking from the test API server and loads it through TrendRepository, after
 * clearing its disk cache entry. TrendUiStateFactory turns the result into page state. The test
 * checks the word ranks, the related real-time text and where a word's search action is routed.
 * The info sheet is then built from the same page for one rank inside the list and for two ranks
 * outside it.
 */
package jp.co.weltalin.android.yjtop.trend

import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.repository.TrendRepository
import jp.co.weltalin.android.yjtop.trend.compose.RelatedWordClickHandler
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class TrendUiStateFactoryTest {

    /**
     * The repository in the test reads the response enqueued on api.server.
     */
    @get:Rule
    val api = ApiServerRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Records, in call order, only two kinds of callback: openSearchResult as "result <rank>" and
     * openRealTimeSearch as its URL. Every other listener method does nothing.
     */
    private val opened = mutableListOf<String>()
    private val listener = object : RelatedWordClickHandler {
        override fun reload() {}
        override fun openSearch() {}
        override fun openSearchResult(isFromTrendLive: Boolean, rank: Int?) { opened += "result $rank" }
        override fun openLink(url: String) {}
        override fun openImageLink(url: String?) {}
        override fun openRealTimeSearch(url: String) { opened += url }
        override fun openRelatedInfo(event: TrendUiEvent) {}
        override fun openNews(serviceId: String, contentId: String, from: TrendUiEvent.NavigateToShannonArticleDetail.From) {}
        override fun clickBottomSheetRankPrevButton(currentRank: Int) {}
        override fun clickBottomSheetRankNextButton(currentRank: Int) {}
        override fun clickBottomSheetCloseButton() {}
        override fun clickBottomSheetBrowserLink(url: String) {}
        override fun clickBottomSheetRelatedWord(url: String) {}
    }

    @Test
    fun theServedRankingBecomesWordsRankedByPositionAndASheetOnlyForARankInTheList() = runBlocking {
        api.server.enqueue(MockResponse().setBody(RANKING))
        // DomainRegistry.init gives access to the disk cache. Removing the ranking's key makes the
        // repository request the server rather than reuse an entry left by an earlier run.
        // blockingGet waits until the removal is done.
        DomainRegistry.init(context).diskCache
            .remove(CachePolicy.TREND_SEARCH_WORD_RANKING.toCacheInfo().key()).blockingGet()
        val ranking = TrendRepository(CachePolicy.TREND_SEARCH_WORD_RANKING.toCacheInfo())
            .getTrendSearchWordRankingWithCaching()

        val page = TrendUiStateFactory.makeTrendRankingUiState(ranking, listener)
        val words = page.rankingUiState.searchWords

        // The JSON carries no rank field, so each rank comes from the word's position in the list:
        // 1 for the first word and 2 for the second.
        assertEquals(listOf(1 to "sakura", 2 to "typhoon"), words.map { it.rank to it.word })
        // The real-time result's text "sakura live" is shown with a "+ " prefix. The second word's
        // empty relatedInfo still yields a word entry.
        assertEquals("+ sakura live", words[0].relatedInfo.realTimeResults!!.single().displayText)
        // The response has no trend-live part, so that state is null.
        assertNull(page.trendLiveUiState)
        // The word's action passes the rank on to the listener, which records "result 2".
        words[1].openSearchResult(false, words[1].rank)
        assertEquals(listOf("result 2"), opened)

        // Rank 2 is the last word, so there is no next rank. The sheet's web URL searches the word
        // ("p=typhoon") with insts set to 1.
        val sheet = TrendUiStateFactory.makeTrendInfoUiState(page, false, 2, listener)!!
        val webUrl = Uri.parse(sheet.webViewUiState.url)
        assertEquals("typhoon", webUrl.getQueryParameter("p"))
        assertEquals("1", webUrl.getQueryParameter("insts"))
        assertEquals(false, sheet.header.hasNext)
        // Ranks 3 and 0 lie outside 1..2, so no sheet is built for either.
        assertNull(TrendUiStateFactory.makeTrendInfoUiState(page, false, 3, listener))
        assertNull(TrendUiStateFactory.makeTrendInfoUiState(page, false, 0, listener))
    }

    private companion object {
        /**
         * The two update times are 600 seconds apart. Only the first word has realtimeResults.
         */
        const val RANKING = """{"trendRanking":{"lastUpdateTime":1700000000,"nextUpdateTime":1700000600,"rankings":[
            {"word":"sakura","chartWord":"sakura","searchUrl":"https://search.example/search?p=sakura","rankStatus":"new",
             "relatedInfo":{"realtimeResults":[{"text":"sakura live","url":"https://search.example/realtime?p=sakura"}]}},
            {"word":"typhoon","chartWord":"typhoon","searchUrl":"https://search.example/search?p=typhoon","rankStatus":"none",
             "relatedInfo":{}}]}}"""
    }
}
