package jp.co.weltalin.android.yjtop.stream2.extension

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.TopLink
import jp.co.weltalin.android.yjtop.stream2.addStreamRows

/** The sports app's banner row of the baseball tab. */
object SportsNaviNpbData

/**
 * The order of the extension tab's rows: Home's second-level links, the sports app's banner (when asked for), the
 * comic module (when it has its three comics), then the articles with an ad after every sixth (`addStreamRows`), and
 * the digests.
 */
class ExtensionComparator {

    fun merge(
        topLinks: List<TopLink>,
        articles: List<QuriosityArticle>,
        ads: List<AdData>,
        digests: List<QuriosityDigest>,
        comic: Comic,
        showsSportsBanner: Boolean
    ): List<Any> {
        val rows = mutableListOf<Any>()
        rows.addAll(topLinks)
        if (showsSportsBanner) rows.add(SportsNaviNpbData)
        if (comic.isPresent) rows.add(comic)
        rows.addStreamRows(articles, ads, digests)
        return rows
    }
}
