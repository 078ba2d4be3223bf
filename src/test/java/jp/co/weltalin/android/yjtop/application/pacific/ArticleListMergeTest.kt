/*
 * Fetches a linked-contents answer through PacificService from the local server. It then merges
 * the seven articles and the extras with one ad, one themes block and a trailing value. The result
 * is mapped to labels so the whole order is checked in one assertion. Counting from 0, the
 * promotion with index 2 lands at position 2, the ad at 3, the themes at 6 and the mmon value
 * last. The extra named Other with index 4 does not appear at all.
 */
package jp.co.weltalin.android.yjtop.application.pacific

import androidx.test.core.app.ApplicationProvider
import jp.co.weltalin.android.ads.data.YdnAdData
import jp.co.weltalin.android.yjtop.application.ApiServerRule
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.AdList
import jp.co.weltalin.android.yjtop.domain.model.FollowState
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.ThemeArticleRelated
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

/**
 * The list under an article: the related articles of the linked-contents answer, three then an ad then two, a service
 * promotion at its own index, the related themes at the seventh place and the mmon ad at the end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@ConscryptMode(ConscryptMode.Mode.OFF)
class ArticleListMergeTest {

    @get:Rule
    val api = ApiServerRule()

    @Test
    fun relatedArticlesAdsPromotionsAndThemesAreInterleaved() {
        // The titles A1 to A7 let the merged order be read back from the articles alone.
        val entries = (1..7).joinToString(",") {
            """{"title":"A$it","articleID":"a$it","urls":[{"url":"https://news.example/a$it"}],"published":"2026-01-01T09:00:00+09:00",
               "author":{"name":"News"},"articleSource":"src","rctype":"r","score":"1","info":"i","mitInfo":"","pacificID":"p$it","source":"s","qstycat":"c"}"""
        }
        // Two extras are supplied: ServicePromotion at index 2 with applicationId "app", and Other
        // at index 4.
        api.server.enqueue(MockResponse().setBody(
            """{"linkedContents":{"title":"Related","link":"https://news.example/related","source":{"contentID":"c1"},"entry":[$entries]},
               "extraContents":{"entry":[{"name":"ServicePromotion","index":2,"data":{"applicationId":"app"}},
                                {"name":"Other","index":4,"data":{"applicationId":"other"}}]}}"""))
        val service = PacificService(DomainRegistry.init(ApplicationProvider.getApplicationContext()))
        // The call returns a response wrapper, and body() takes the parsed answer that holds both
        // the contents and the extras.
        val linked = service.getLinkedContentsInfo("news", "c1", false, false, true).blockingGet().body()!!
        val ad = YdnAdData("infeed", null, null, null, null)
        val themes = ThemeArticleRelated(
            listOf(ThemeArticleRelated.ThemeRelated("https://img.example/t", "t1", "Theme", FollowState.NOT_FOLLOW, "https://s.example/t1")), 0, 0)

        // The string "mmon" is passed straight in and appears as the last element.
        val merged = service.mergeArticleList(linked.contents, linked.extras, AdList(listOf(AdData(ad))), themes, "mmon", false)

        assertEquals("/v1/linked", api.server.takeRequest().requestUrl!!.encodedPath)
        assertEquals(
            listOf("A1", "A2", "promotion app", "ad", "A3", "A4", "themes", "A5", "A6", "A7", "mmon"),
            merged.map {
                // Each element is mapped to a label: articles by title, the extra by its
                // applicationId, and the ad and themes objects by equality. Anything else stays as
                // it is, which is how the "mmon" string shows up.
                when (it) {
                    is QuriosityArticle -> it.title
                    is LinkedContents.Extra -> "promotion ${it.applicationId}"
                    // Matched with equals against the YdnAdData, so the merged list holds this ad
                    // object itself and not the AdData that wraps it.
                    ad -> "ad"
                    themes -> "themes"
                    else -> it
                }
            }
        )
    }
}
