package jp.co.weltalin.android.yjtop.stream2.extension

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.Comic
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.TopLink

/** The sports app's banner row of the baseball tab. */
object SportsNaviNpbData

/**
 * The order of the extension tab's rows: Home's second-level links, the sports app's banner (when asked for), the
 * comic module (when it has its three comics), then the articles with an ad after every [AD_INTERVAL] of them, and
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
        val adsLeft = ads.iterator()
        articles.forEachIndexed { index, article ->
            rows.add(article)
            if ((index + 1) % AD_INTERVAL == 0 && adsLeft.hasNext()) rows.add(adsLeft.next())
        }
        rows.addAll(digests)
        return rows
    }

    private companion object {
        const val AD_INTERVAL = 6
    }
}
