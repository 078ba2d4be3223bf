/*
 * Converts the linked-contents answer into LinkedContents. apply maps each entry through toArticle
 * into a QuriosityArticle, and each extra app link into an Extra. Each Extra's three optional link
 * targets go through url, and cropped images go through croppingImage. Missing lists are treated
 * as empty throughout, so a sparse answer gives empty lists and empty strings.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.LinkedContents
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityVideo
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.VideoPlayerType
import jp.co.weltalin.android.yjtop.network.api.json.LinkedContentsInfoJson

/**
 * The articles linked to an article (its source and the related stream articles) and the extra
 * app links shown under them. An entry uses the first of each image list and its first url; a
 * movie makes it a video article. Published times are ISO 8601.
 */
class LinkedContentsMapper : Function<LinkedContentsInfoJson, LinkedContents> {

    /**
     * link passes through unchanged. Without a source part, the source's info and contentId are
     * both null.
     */
    override fun apply(json: LinkedContentsInfoJson): LinkedContents {
        val linked = json.linkedContents
        return LinkedContents(
            linked.entryJsons.orEmpty().map(::toArticle),
            LinkedContents.Source(linked.sourceJson?.info, linked.sourceJson?.contentId),
            linked.link,
            json.extraContents?.entries.orEmpty().map { entry ->
                val data = entry.data
                // Each url argument is null when its part of data is absent, and the application
                // id is null when data itself is missing.
                LinkedContents.Extra(
                    entry.name, entry.index, data?.applicationId, url(data?.installedJson), url(data?.notInstalledJson),
                    url(data?.promotionJson)
                )
            }
        )
    }

    /**
     * Only the first url is used: urls [a, b] give a, and no urls give an empty string. Several
     * fields of the article are fixed at null or an empty string.
     */
    private fun toArticle(json: LinkedContentsInfoJson.LinkedContentsJson.EntryJson): QuriosityArticle {
        // Only the first video counts. Its other text fields are left empty, and a missing time
        // becomes an empty string.
        val video = json.video.orEmpty().firstOrNull()?.let {
            QuriosityVideo("", VideoPlayerType.of(it.playerType), "", it.time.orEmpty(), "", false, null)
        }
        // hasVideo is video != null, so an entry with an empty video list is a text article.
        // categoryId fills two of the fields.
        return QuriosityArticle(
            json.title.orEmpty(), json.articleId.orEmpty(), json.urlsJson.orEmpty().firstOrNull()?.url.orEmpty(),
            json.authorJson?.name.orEmpty(), publishedDate(json.published), json.categoryId.orEmpty(),
            json.imageJson.orEmpty().firstOrNull()?.view?.let { Quriosity.Image(it.width, it.height, it.url.orEmpty()) }, null,
            json.crImage.orEmpty().firstOrNull()?.view?.let(::croppingImage), null,
            json.slImage.orEmpty().firstOrNull()?.view?.let {
                // resizeRatio is turned into text with toString, and the last argument is always
                // 0.
                Quriosity.SelectionImage(it.width, it.height, it.url.orEmpty(), it.resizeRatio.toString(), it.status, 0)
            },
            json.rctype.orEmpty(), json.score.orEmpty(), json.info.orEmpty(), json.mitInfo.orEmpty(), json.source.orEmpty(),
            json.isPacific, json.pacificId.orEmpty(), json.articleSource.orEmpty(), video, json.categoryId.orEmpty(),
            json.contentId.orEmpty(), json.serviceId.orEmpty(), json.isOptimizedContent, ShannonContentType.of(json.contentType),
            video != null, null, ""
        )
    }

    /**
     * Built like the selection image, but without its trailing number.
     */
    private fun croppingImage(json: LinkedContentsInfoJson.LinkedContentsJson.ViewJson) =
        Quriosity.CroppingImage(json.width, json.height, json.url.orEmpty(), json.resizeRatio.toString(), json.status)

    /**
     * A null link stays null; otherwise its uri and imageUrl are copied.
     */
    private fun url(json: LinkedContentsInfoJson.ExtraContentsJson.EntryJson.DataJson.UrlJson?) =
        json?.let { LinkedContents.Extra.ExtraUrl(it.uri, it.imageUrl) }
}
