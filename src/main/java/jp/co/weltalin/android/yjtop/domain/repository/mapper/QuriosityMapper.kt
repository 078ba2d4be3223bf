/*
 * Builds one Quriosity page from the recommendation answer. apply turns entries into articles,
 * digests and concepts into digests, and extras into typed extras. The video and image helpers are
 * shared by articles and digests, so both read movies and images the same way. publishedDate is
 * internal and top-level, so it can be called without a mapper.
 */
package jp.co.weltalin.android.yjtop.domain.repository.mapper

import io.reactivex.functions.Function
import jp.co.weltalin.android.yjtop.domain.model.PickupSports
import jp.co.weltalin.android.yjtop.domain.model.Quriosity
import jp.co.weltalin.android.yjtop.domain.model.QuriosityArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityDigest
import jp.co.weltalin.android.yjtop.domain.model.QuriosityExtra
import jp.co.weltalin.android.yjtop.domain.model.QuriosityInterestLink
import jp.co.weltalin.android.yjtop.domain.model.QuriosityUser
import jp.co.weltalin.android.yjtop.domain.model.QuriosityVideo
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.VideoPlayerType
import jp.co.weltalin.android.yjtop.network.api.json.QuriosityJson
import jp.co.weltalin.android.yjtop.network.api.request.QuriosityQuery
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One page of the recommended stream. The page carries the [query]'s first request time, so all
 * pages of one stream share it. Each article or digest uses the first of each image list and its
 * first url; the first movie (with its selection image) is its video. Published times are ISO 8601.
 */
class QuriosityMapper(private val query: QuriosityQuery) : Function<QuriosityJson, Quriosity> {

    /**
     * Digests and concepts are joined before numbering, so the index runs on from the digests into
     * the concepts: with 3 digests, the first concept gets index 3. Extras of unmapped kinds drop
     * out through mapNotNull. hasNext is true only for the integer 1.
     */
    override fun apply(json: QuriosityJson): Quriosity = Quriosity(
        query.firstRequestTime,
        json.entries.map(::toArticle),
        (json.digests + json.concepts).mapIndexed(::toDigest),
        json.extras.mapNotNull(::toExtra),
        QuriosityUser(json.user.info, json.user.bucketList),
        json.openSearch.hasNext == 1
    )

    /**
     * Each entry needs at least one url, because first() throws on an empty list. The category id
     * takes the nested category's id first and falls back to the top-level categoryId. The
     * has-movie flag is set whenever any movie exists.
     */
    private fun toArticle(json: QuriosityJson.EntryJson) = QuriosityArticle(
        json.title, json.articleId, json.urls.first().url, json.author?.name.orEmpty(), publishedDate(json.published),
        json.category?.categoryId ?: json.categoryId.orEmpty(),
        json.image.firstOrNull()?.view?.let(::image), json.image2.firstOrNull()?.view?.let(::image),
        json.crImage.firstOrNull()?.view?.let(::croppingImage), json.crImage2.firstOrNull()?.view?.let(::croppingImage),
        json.slImage.firstOrNull()?.view?.let(::selectionImage),
        json.rctype.orEmpty(), json.score.orEmpty(), json.info.orEmpty(), "", json.source.orEmpty(), json.isPacific,
        json.pacificId.orEmpty(), json.articleSource.orEmpty(), json.movie.firstOrNull()?.let(::video), json.categoryId.orEmpty(),
        json.contentId.orEmpty(), json.serviceId.orEmpty(), json.isOptimizedContent, ShannonContentType.of(json.contentType),
        json.movie.isNotEmpty(),
        json.linkLabels.firstOrNull()?.let { QuriosityInterestLink(it.type, it.id, it.name, it.reasonType, it.reasonName) },
        json.timelineId.orEmpty()
    )

    /**
     * Each digest also needs at least one url for first(). info is passed in two separate
     * positions. The attention flag is true when any attribute has the key "attention".
     */
    private fun toDigest(index: Int, json: QuriosityJson.DigestJson) = QuriosityDigest(
        json.articleId, json.title, json.urls.first().url, json.author?.name.orEmpty(), publishedDate(json.published), json.info.orEmpty(),
        json.image.firstOrNull()?.view?.let(::croppingImage), json.image2.firstOrNull()?.view?.let(::croppingImage),
        json.image3.firstOrNull()?.view?.let(::croppingImage), json.slImage.firstOrNull()?.view?.let(::selectionImage),
        json.score.orEmpty(), json.source.orEmpty(), json.rctype.orEmpty(), json.info.orEmpty(), json.isPacific,
        json.categoryId.orEmpty(), json.contentId.orEmpty(), json.serviceId.orEmpty(), json.isOptimizedContent,
        ShannonContentType.of(json.contentType), json.movie.firstOrNull()?.let(::video), json.timelineId.orEmpty(),
        json.attributes.any { it.key == ATTRIBUTE_ATTENTION }, index
    )

    /**
     * Only the pickup sports V2 extra is mapped; every other kind returns null. Fixed zeros and
     * empty strings fill the slots this JSON has no value for.
     */
    private fun toExtra(json: QuriosityJson.ExtraJson): QuriosityExtra? = when (json) {
        is QuriosityJson.ExtraPickupSportsV2Json -> PickupSports(
            0, 0,
            json.data.map {
                // The image becomes a CroppingImage known only by its url: width, height and
                // status are 0, and the resize ratio is empty.
                PickupSports.Article(
                    it.articleId, it.title, Quriosity.CroppingImage(0, 0, it.image.url, "", 0), it.label, it.url, 0, "", "",
                    it.contentId, it.serviceId, it.isOptimizedContent, ShannonContentType.of(it.contentType)
                )
            }
        )
        else -> null
    }

    /**
     * autoPlay is true only for the integer 1. The selection image is the first one in slImage, or
     * null when that list is empty.
     */
    private fun video(json: QuriosityJson.MovieJson) = QuriosityVideo(
        json.contentsId.orEmpty(), VideoPlayerType.of(json.playerType), json.copyright.orEmpty(), json.time.orEmpty(),
        json.url.orEmpty(), json.autoPlay == 1, json.slImage.firstOrNull()?.view?.let(::selectionImage)
    )

    /**
     * The image helpers copy width and height as given and turn a missing url into an empty
     * string. The cropping and selection helpers also default the resize ratio to empty, and the
     * selection helper adds imgNum.
     */
    private fun image(json: QuriosityJson.ImageViewJson) = Quriosity.Image(json.width, json.height, json.url.orEmpty())

    private fun croppingImage(json: QuriosityJson.CroppingImageViewJson) =
        Quriosity.CroppingImage(json.width, json.height, json.url.orEmpty(), json.resizeRatio.orEmpty(), json.status)

    private fun selectionImage(json: QuriosityJson.SelectionImageViewJson) =
        Quriosity.SelectionImage(json.width, json.height, json.url.orEmpty(), json.resizeRatio.orEmpty(), json.status, json.imgNum)

    private companion object {
        const val ATTRIBUTE_ATTENTION = "attention"
    }
}

/**
 * The XXX letters accept an offset such as +09:00 or the letter Z.
 */
private const val ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssXXX"

/** An article's published time (ISO 8601), or null when it is missing or unreadable. */
internal fun publishedDate(published: String?): Date? = published?.let {
    try {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        // Locale.US keeps the parse the same whatever the device locale is.
        SimpleDateFormat(ISO_8601, Locale.US).parse(it)
    } catch (e: ParseException) {
        // Only ParseException is caught. An unreadable time yields null, so the article still maps
        // with no date.
        null
    }
}
