package jp.co.weltalin.android.yjtop.stream2.all

import jp.co.weltalin.android.yjtop.domain.model.AdConfig
import jp.co.weltalin.android.yjtop.domain.model.AdData
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest

/**
 * The all tab's stream below its topics: the follow module, the digests, the trend ranking, the top ads, the
 * campaigns, then the articles with an in-feed ad (the ad unit's, then Google's) wherever the last [adPlacement]
 * rows hold none, and the recommended ads at the end. The tab appeal stands above the topics as the list's
 * promotion, so it is not placed again here.
 */
object ItemMerger {
    fun merge(
        articles: List<QuriosityArticle>,
        digests: List<QuriosityDigest>,
        topAds: List<AdData>,
        trendRankingItem: TrendRankingItem?,
        adItems: List<AdData>,
        googleAdItems: List<GoogleAdItem>,
        campaignItems: List<CampaignItem>,
        @Suppress("UNUSED_PARAMETER") tabAppealItem: TabAppealItem?,
        followStockItem: FollowStockItem?,
        bottomAds: List<AdData>,
        adPlacement: Int,
        @Suppress("UNUSED_PARAMETER") adConfig: AdConfig
    ): List<Any> {
        val rows = mutableListOf<Any>()
        followStockItem?.let { rows.add(it) }
        rows.addAll(digests)
        trendRankingItem?.let { rows.add(it) }
        rows.addAll(topAds)
        rows.addAll(campaignItems)
        val ads = ArrayDeque<Any>(adItems + googleAdItems)
        articles.forEach { article ->
            rows.add(article)
            if (ads.isNotEmpty() && rows.takeLast(adPlacement).none { it is AdData || it is GoogleAdItem }) {
                rows.add(ads.removeFirst())
            }
        }
        rows.addAll(bottomAds)
        return rows
    }
}
