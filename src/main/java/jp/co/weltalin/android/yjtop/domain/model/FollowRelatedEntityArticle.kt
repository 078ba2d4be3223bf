/*
 * Describes one article related to a followed entity and is serializable so it can be passed
 * whole; hasPlayableVideo() judges playability from the optional movie.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date

data class FollowRelatedEntityArticle(
    val contentId: String,
    val title: String,
    val serviceId: String,
    val media: FollowRelatedEntityArticleMedia,
    val publishTime: Date,
    val score: Int,
    val image: FollowRelatedEntityArticleImage?,
    val url: String,
    val isOptimizedContent: Boolean,
    val shannonContentType: ShannonContentType,
    val hasVideo: Boolean,
    val movie: FollowRelatedEntityArticleMovie?
) : Serializable {
    companion object {
        private const val serialVersionUID = -4199204528364021927L
    }

    /**
     * Does not consult hasVideo: returns true only if movie exists, its duration is non-null and
     * non-zero, and VideoPlayerType.of maps its playerType to something other than UNKNOWN;
     * duration 0 gives false.
     */
    fun hasPlayableVideo(): Boolean {
        return movie?.duration != null && movie?.playerType != null &&
            !(movie.duration == 0) &&
            !(VideoPlayerType.of(movie.playerType) === VideoPlayerType.UNKNOWN)
    }
}
