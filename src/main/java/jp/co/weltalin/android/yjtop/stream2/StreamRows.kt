package jp.co.weltalin.android.yjtop.stream2

import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest

private const val AD_INTERVAL = 6

/**
 * The feed tabs' stream rows: the articles with an ad after every [AD_INTERVAL] of them while ads last, then the
 * digests.
 */
fun MutableList<Any>.addStreamRows(articles: List<QuriosityArticle>, ads: List<AdData>, digests: List<QuriosityDigest>) {
    val adsLeft = ads.iterator()
    articles.forEachIndexed { index, article ->
        add(article)
        if ((index + 1) % AD_INTERVAL == 0 && adsLeft.hasNext()) add(adsLeft.next())
    }
    addAll(digests)
}
