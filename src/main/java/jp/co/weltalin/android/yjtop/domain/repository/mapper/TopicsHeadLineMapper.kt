/*
 * Maps the topics answer into headline lists by category, plus the updated categories and the
 * answer's timestamp. apply builds each category's headlines first and then takes the list's
 * latest time from them.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import android.graphics.Color
import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.TopicsHeadLine
import jp.co.weltalin.android.yjtop.network.api.json.TopicsHeadLineJson

/**
 * The topics headlines by category. Flags are 1 for yes; a headline carries its category's slk;
 * a list's latest update time is its newest headline's (0 for none). A comment color that is not a
 * color is black.
 */
class TopicsHeadLineMapper : Function<TopicsHeadLineJson, TopicsHeadLine> {
    override fun apply(json: TopicsHeadLineJson): TopicsHeadLine = TopicsHeadLine(
        json.resultSet.results.map { result ->
            val headLines = result.headLineList.headLines.map { toHeadLine(it, result.category, result.slk) }
            // For headline times 100, 300 and 200 the latest is 300; an empty list gives 0 instead
            // of failing.
            TopicsHeadLine.HeadLineList(
                result.category, result.categoryName, result.slk, result.url,
                headLines.maxOfOrNull { it.dateTime } ?: 0L, headLines
            )
        },
        json.resultSet.status.updateCategory.categories,
        json.resultSet.status.timeStamp
    )

    /**
     * runCatching catches whatever Color.parseColor throws on text such as "#GG0000", and the
     * resulting null becomes Color.BLACK. A missing comment count is 0, and wideImageUrl is null
     * when there is no wide image.
     */
    private fun toHeadLine(json: TopicsHeadLineJson.HeadLineJson, category: String, slk: String) = TopicsHeadLine.HeadLine(
        id = json.id,
        shannonContentId = json.shannonContentId,
        title = json.title,
        image = TopicsHeadLine.Image(json.image.url, json.image.width, json.image.height),
        sec = json.sec,
        isNew = json.isNew == 1,
        isLive = json.isLive == 1,
        isOriginal = json.isOriginal == 1,
        isTrend = json.isTrend == 1,
        isPacific = json.isPacific == 1,
        slk = slk,
        dateTime = json.dateTime,
        category = category,
        wideImageUrl = json.wideImage?.url,
        commentCount = json.commentCount ?: 0,
        commentColor = json.commentColor?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.BLACK,
        hasCommentatorComments = json.hasCommentatorComments,
        share = TopicsHeadLine.Share(json.share.url, json.share.title)
    )
}
