/*
 * Two mappers read the same article detail answer. PacificArticleMapper always builds the text
 * form through the file-private toTextArticle. PacificArticleDetailMapper builds the video form
 * when the answer has a video; otherwise it falls back to that same text form.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.VideoPlayerType
import jp.co.weltalin.android.yjtop.network.api.json.PacificArticleDetailJson

/** An article of the news service as text (its HTML, share target and text-link log parameters). */
class PacificArticleMapper : Function<PacificArticleDetailJson, PacificArticle> {
    /**
     * Any video in the answer is ignored here.
     */
    override fun apply(json: PacificArticleDetailJson): PacificArticle = toTextArticle(json.articleJson)
}

/** The same article, as a video article when it carries a video. */
class PacificArticleDetailMapper : Function<PacificArticleDetailJson, PacificArticle> {
    /**
     * The video form leaves out the article id, media id and text-link parameters, and adds the
     * channel id and the video's fields.
     */
    override fun apply(json: PacificArticleDetailJson): PacificArticle {
        val article = json.articleJson
        // Without a video, the result is identical to what PacificArticleMapper returns.
        val video = article.videoJson ?: return toTextArticle(article)
        return PacificArticle(
            article.html, article.contentId, article.createTime, article.webUrl.orEmpty(), ShannonContentType.of(article.contentType),
            article.shareJson?.title.orEmpty(), article.shareJson?.url.orEmpty(),
            PacificArticle.Video(
                article.channelId.orEmpty(), video.duration.orEmpty(), video.contentsId, VideoPlayerType.of(video.playerType),
                video.thumbnailUrl.orEmpty(), video.isRequiredPreroll
            )
        )
    }
}

/**
 * Missing optional strings become empty. The share title and url are empty when there is no share
 * part.
 */
private fun toTextArticle(article: PacificArticleDetailJson.ArticleJson) = PacificArticle(
    article.html, article.contentId, article.createTime, article.webUrl.orEmpty(), ShannonContentType.of(article.contentType),
    article.shareJson?.title.orEmpty(), article.shareJson?.url.orEmpty(), article.articleId.orEmpty(), article.mediaId.orEmpty(),
    article.textLinkParams.orEmpty()
)
