package jp.co.weltalin.android.yjtop.stream2.local

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.FollowFeedArticle
import jp.co.weltalin.android.yjtop.domain.model.LocalToolContents
import jp.co.weltalin.android.yjtop.domain.model.Luigi
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.stream2.addStreamRows

/**
 * The order of the local tab's rows: Home's second-level links, the area's tool page, the menu row (4)
 * over the area's links, the agendas of the area's questions it is given, the followed articles, then
 * the articles with an ad after every sixth (`addStreamRows`), and the digests.
 */
class LocalComparator {

    fun sort(
        topLinks: List<TopLink>,
        topLinksSecond: List<TopLink>,
        toolContents: Response<LocalToolContents>,
        articles: List<QuriosityArticle>,
        ads: List<AdData>,
        followArticles: List<FollowFeedArticle>,
        digests: List<QuriosityDigest>,
        agendas: List<Luigi.Agenda>
    ): List<Any> {
        val rows = mutableListOf<Any>()
        rows.addAll(topLinks)
        toolContents.body()?.let { rows.add(it) }
        if (topLinksSecond.isNotEmpty()) {
            rows.add(MENU)
            rows.addAll(topLinksSecond)
        }
        rows.addAll(agendas)
        rows.addAll(followArticles)
        rows.addStreamRows(articles, ads, digests)
        return rows
    }

    private companion object {
        const val MENU = 4
    }
}
