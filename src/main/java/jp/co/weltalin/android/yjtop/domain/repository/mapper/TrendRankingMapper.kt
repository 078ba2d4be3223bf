package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.TrendRanking
import jp.co.weltalin.android.yjtop.network.api.json.TrendRankingJson

/**
 * The trend ranking cards, one section each by its type ("search", "trend", "news", "video",
 * "portraitVideo", "digest"; a card of another type is left out). A digest mixes articles: an item
 * with a content id is news, one with counts a video, one with a rise mark a trend word, others a
 * search word.
 */
class TrendRankingMapper : Function<TrendRankingJson, TrendRanking> {

    override fun apply(json: TrendRankingJson): TrendRanking = TrendRanking(json.results.mapNotNull(::toSection))

    private fun toSection(card: TrendRankingJson.TrendRankingCardJson): TrendRanking.Section? {
        val readMore = card.readMore.linkUrl
        val log = params(card.readMore.logParams)
        val items = card.rankings
        return when (card.type) {
            "search" -> TrendRanking.Section.Search(card.title, card.updatedText, readMore, log, items.map(::search))
            "trend" -> TrendRanking.Section.Trend(card.title, card.updatedText, readMore, log, items.map(::trend))
            "news" -> TrendRanking.Section.News(card.title, card.updatedText, readMore, log, items.map(::news))
            "video" -> TrendRanking.Section.Video(card.title, card.updatedText, readMore, log, items.map(::video))
            "portraitVideo" -> TrendRanking.Section.PortraitVideo(card.title, card.updatedText, readMore, log, items.map(::video))
            "digest" -> TrendRanking.Section.Digest(card.title, card.updatedText, readMore, log, items.map(::digest))
            else -> null
        }
    }

    private fun digest(item: TrendRankingJson.TrendRankingItemJson): TrendRanking.Article = when {
        item.shannonContentId != null -> news(item)
        item.retweetCount != null || item.likesCount != null -> video(item)
        item.isAscending != null -> trend(item)
        else -> search(item)
    }

    private fun search(item: TrendRankingJson.TrendRankingItemJson) =
        TrendRanking.Article.Search(item.text, item.linkUrl, params(item.logParams))

    private fun trend(item: TrendRankingJson.TrendRankingItemJson) = TrendRanking.Article.Trend(
        item.text, item.linkUrl, params(item.logParams), item.imageUrl.orEmpty(), item.isAscending ?: false, item.subText.orEmpty()
    )

    private fun news(item: TrendRankingJson.TrendRankingItemJson) = TrendRanking.Article.News(
        item.text, item.linkUrl, params(item.logParams), item.imageUrl.orEmpty(), item.subText.orEmpty(),
        item.shannonServiceId.orEmpty(), item.shannonContentId.orEmpty(), item.isOptimizedContent ?: false
    )

    private fun video(item: TrendRankingJson.TrendRankingItemJson) = TrendRanking.Article.Video(
        item.text, item.linkUrl, params(item.logParams), item.imageUrl.orEmpty(), item.retweetCount.orEmpty(), item.likesCount.orEmpty()
    )

    /** A LinkedHashMap, so that the cached ranking stays serializable. */
    private fun params(json: TrendRankingJson.TrendRankingLogParamsJson): Map<String, String> =
        json.custom.associateTo(LinkedHashMap()) { it.key to it.value }
}
