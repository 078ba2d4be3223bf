/*
 * Builds the ranking model in three parts: an optional announce, an optional live trend and the
 * ranking. apply copies most fields by name. Only the live trend's related infos go through
 * toRelatedInfo, which picks a subtype from relatedType and the fields that are present.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking.TrendLive.RelatedInfo
import jp.co.weltalin.android.yjtop.domain.model.TrendSearchWordRanking.TrendRanking
import jp.co.weltalin.android.yjtop.network.api.json.TrendSearchWordRankingJson

/**
 * Maps the ranking answer. A live trend's related info is typed by its relatedType ("text",
 * "image", "shannon"); one of an unknown type, or missing a field its type needs, becomes
 * [RelatedInfo.Unknown]. An unknown rank status becomes [TrendRanking.RankStatus.UNKNOWN].
 */
class TrendSearchWordRankingMapper : Function<TrendSearchWordRankingJson, TrendSearchWordRanking> {

    /**
     * trendAnnounce and trendLive stay null when absent, and a missing relatedInfos list stays
     * null rather than becoming empty. trendRanking is read without a null check, so it is always
     * built.
     */
    override fun apply(json: TrendSearchWordRankingJson): TrendSearchWordRanking = TrendSearchWordRanking(
        trendAnnounce = json.trendAnnounce?.let { announce ->
            TrendSearchWordRanking.TrendAnnounce(
                announce.cId,
                announce.announces.map { TrendSearchWordRanking.TrendAnnounce.Announce(it.title, it.url) }
            )
        },
        trendLive = json.trendLive?.let { live ->
            TrendSearchWordRanking.TrendLive(
                word = live.word,
                wordAId = live.wordAId,
                chartWord = live.chartWord,
                searchUrl = live.searchUrl,
                title = live.title,
                titleAId = live.titleAId,
                imageUrl = live.imageUrl,
                imageCredit = live.imageCredit,
                imageLinkUrl = live.imageLinkUrl,
                chart = live.chart,
                relatedInfos = live.relatedInfos?.map(::toRelatedInfo),
                balloon = live.balloon?.let { TrendSearchWordRanking.TrendLive.Balloon(it.id, it.text, it.viewCount) },
                badgeId = live.badgeId
            )
        },
        trendRanking = json.trendRanking.let { ranking ->
            TrendRanking(
                chart = ranking.chart,
                lastUpdateTime = ranking.lastUpdateTime,
                nextUpdateTime = ranking.nextUpdateTime,
                rankings = ranking.rankings.map {
                    // Each ranking's relatedInfo is required, but its realTimeResults list and
                    // newsResult are each null when the answer leaves them out.
                    TrendRanking.Ranking(
                        word = it.word,
                        chartWord = it.chartWord,
                        searchUrl = it.searchUrl,
                        rankStatus = TrendRanking.RankStatus.from(it.rankStatus),
                        relatedInfo = TrendRanking.RelatedInfo(
                            it.relatedInfo.realTimeResults?.map { result -> TrendRanking.RealTimeResult(result.text, result.url) },
                            it.relatedInfo.newsResult?.let { news ->
                                TrendRanking.NewsResult(news.title, news.cpName, news.serviceId, news.contentId)
                            }
                        )
                    )
                }
            )
        }
    )

    /**
     * The fields are copied into locals so that the null checks in each branch smart-cast them to
     * non-null types.
     */
    private fun toRelatedInfo(json: TrendSearchWordRankingJson.TrendLive.RelatedInfo): RelatedInfo {
        val text = json.text
        val linkUrl = json.linkUrl
        val imageUrl = json.imageUrl
        val aId = json.aId
        val serviceId = json.serviceId
        val contentId = json.contentId
        val cpName = json.cpName
        return when {
            // Text needs text, linkUrl and aId, while title and cpName may be null. For example, a
            // "text" item with no aId falls through to Unknown.
            json.relatedType == TYPE_TEXT && text != null && linkUrl != null && aId != null ->
                RelatedInfo.Text(json.title, text, linkUrl, cpName, aId)
            // Image needs linkUrl, imageUrl and aId; cpName may be null, and text is not read.
            json.relatedType == TYPE_IMAGE && linkUrl != null && imageUrl != null && aId != null ->
                RelatedInfo.Image(linkUrl, cpName, imageUrl, aId)
            // This branch needs cpName but not linkUrl or aId. A branch is taken only when its
            // type matches, so a "shannon" item without cpName becomes Unknown and is never tried
            // as another type.
            json.relatedType == TYPE_SHANNON && text != null && serviceId != null && contentId != null && cpName != null ->
                RelatedInfo.ShannonArticle(text, serviceId, contentId, cpName)
            else -> RelatedInfo.Unknown
        }
    }

    /**
     * relatedType is compared to these strings with ==, so matching is case-sensitive: "Text"
     * becomes Unknown.
     */
    private companion object {
        const val TYPE_TEXT = "text"
        const val TYPE_IMAGE = "image"
        const val TYPE_SHANNON = "shannon"
    }
}
