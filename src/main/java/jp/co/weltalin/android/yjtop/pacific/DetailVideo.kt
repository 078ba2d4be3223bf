/*
 * Builds a Serializable description of a detail-screen video from either a PacificArticle or a
 * QuriosityItem. Both factories return null when the source has no video, when PacificScreenNames
 * reports video as disabled for the service and player type, or when it gives no ad unit id for
 * the service and device class; otherwise they copy the fields across. Only the QuriosityItem path
 * fills slk, mpos and rpos from an AdPlayRequest, and the article path leaves them null. The
 * private constructor leaves the two factories as the only way to create an instance.
 */
package jp.co.weltalin.android.yjtop.pacific

import java.io.Serializable
import jp.co.weltalin.android.yjtop.domain.model.PacificArticle
import jp.co.weltalin.android.yjtop.domain.model.QuriosityItem
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType
import jp.co.weltalin.android.yjtop.domain.model.VideoPlayerType
import jp.co.weltalin.android.yjtop.video.AdPlayRequest
import jp.co.weltalin.android.yjtop.pacific.PacificScreenNames

class DetailVideo private constructor(

    val articleId: String,
    val shannonContentId: String,

    val contentType: ShannonContentType,
    val videoContentsId: String,
    val videoAdUnitId: String,
    val videoPlayerType: VideoPlayerType,
    val videoImageUrl: String?,
    val videoTime: String?,
    val skipPreroll: Boolean,
    val slk: String?,
    val mpos: String?,
    val rpos: String?

): Serializable {
    companion object {
        /**
         * Pins the serialized form's version, so stored or passed instances keep deserializing
         * while the field set stays compatible.
         */
        private const val serialVersionUID = -125L

        /**
         * Takes the article id from the caller rather than from the article, and checks in order:
         * video present, video enabled, ad unit id found.
         */
        fun fromArticle(
            article: PacificArticle,
            serviceId: String,
            articleId: String,
            isTablet: Boolean
        ): DetailVideo? {
            val video = article.video ?: return null
            if (!PacificScreenNames.isVideoEnabled(serviceId, video.playerType)) return null
            return PacificScreenNames.getVideoAdUnitId(serviceId, isTablet)?.let { adUnitId ->
                DetailVideo(
                    articleId = articleId,
                    shannonContentId = article.contentId,
                    contentType = article.contentType,
                    videoContentsId = video.contentsId,
                    videoAdUnitId = adUnitId,
                    videoPlayerType = video.playerType,
                    videoImageUrl = video.thumbnailUrl,
                    videoTime = video.duration,
                    skipPreroll = !video.isRequiredPreroll,
                    slk = null,
                    mpos = null,
                    rpos = null
                )
            }
        }

        /**
         * Takes the service id and article id from the item itself, and the three ad tracking
         * values from info.
         */
        fun fromQuriosityItem(item: QuriosityItem, info: AdPlayRequest, isTablet: Boolean): DetailVideo? {
            val video = item.video ?: return null
            val contentsId = video.contentsId
            // Rejects a null or empty contents id here, whereas fromArticle copies
            // video.contentsId as it is.
            if (contentsId.isNullOrEmpty()) return null
            if (!PacificScreenNames.isVideoEnabled(item.serviceId, video.playerType)) return null
            // A null ad unit id skips the let block, so the whole result is null even when the
            // video is otherwise usable.
            return PacificScreenNames.getVideoAdUnitId(item.serviceId, isTablet)?.let { adUnitId ->
                DetailVideo(
                    articleId = item.articleId,
                    shannonContentId = item.contentId,
                    contentType = item.contentType,
                    videoContentsId = contentsId,
                    videoAdUnitId = adUnitId,
                    videoPlayerType = video.playerType,
                    videoImageUrl = video.image?.url,
                    videoTime = video.time,
                    skipPreroll = video.skipPreroll(),
                    slk = info.getSlk(),
                    mpos = info.getMpos(),
                    rpos = info.getRpos()
                )
            }
        }
    }
}
