/*
 * Checks the row order that ExtensionComparator.merge produces. Articles are built by parsing
 * stream JSON with Jackson and mapping it through QuriosityMapper, so they are the same domain
 * objects the app would build. One case expects the baseball banner and a three-comic module
 * first, then an ad after each sixth article while ads remain. The other case expects a two-comic
 * module and the banner to be left out, and no ad when fewer than six articles exist.
 */
package jp.co.weltalin.android.yjtop.stream2.extension

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.repository.mapper.QuriosityMapper
import jp.co.weltalin.android.yjtop.network.api.json.QuriosityJson
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityRequestBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The extension tab's row order: the ads among the articles, the banner and the comic module before them. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ExtensionComparatorTest {

    /** [count] articles as the stream's answer gives them. */
    private fun articles(count: Int): List<QuriosityArticle> {
        // Builds one entry per article, numbered 1..count, with hasNext 0.
        val json = """{"entry":[${(1..count).joinToString(",") {
            """{"articleID":"a$it","title":"t$it","urls":[{"url":"https://news.invalid/$it"}],"contentID":"c$it","serviceID":"s","isOptimizedContent":0,"contentType":"article"}"""
        }}],"openSearch":{"hasNext":0}}"""
        // Unknown JSON fields are ignored, so the entries only need the fields the mapper reads.
        val answer = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(json, QuriosityJson::class.java)
        return QuriosityMapper(QuriosityRequestBuilder().build()).apply(answer).articles
    }

    @Test
    fun anAdFollowsEverySixthArticleWhileAdsLastAfterTheBannerAndAComicWithItsThreeComics() {
        // With 13 articles, ads follow articles 6 and 12. The third ad is unused because there is
        // no 18th article.
        val articles = articles(13)
        val ads = (1..3).map { AdData(YdnAdData("t$it", null, null, null, null)) }
        val comic = Comic("Manga", (1..3).map { Comic.Contents("c$it", "", "https://comic.invalid/$it", false, it) })

        // The last argument true puts SportsNaviNpbData first, ahead of the comic module.
        assertEquals(
            listOf(SportsNaviNpbData, comic) + articles.subList(0, 6) + ads[0] + articles.subList(6, 12) + ads[1] + articles[12],
            ExtensionComparator().merge(emptyList(), articles, ads, emptyList(), comic, true)
        )
        // two comics are no module; no banner unless asked for
        assertEquals(articles.take(5), ExtensionComparator().merge(emptyList(), articles.take(5), ads, emptyList(), comic.copy(contents = comic.contents.take(2)), false))
    }
}
