/*
 * Models an article entry that extends the base entry with content and service ids, media, publish
 * time, score, an optional image and movie, and flags. hasPlayableVideo works out whether the
 * movie can be played from its duration and player type, using VideoPlayerType.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable
import java.util.Date

data class FollowStockEntryArticle(
    override val fsbucket: String,
    override val fsopti: String,
    override val fsranktp: String,
    override val fsinfo: String,
    override val title: String,
    override val url: String,
    val contentId: String,
    val serviceId: String,
    val media: FollowStockEntryArticleMedia,
    val publishTime: Date,
    val score: Int,
    val image: FollowStockEntryArticleImage?,
    val isOptimizedContent: Boolean,
    val shannonContentType: ShannonContentType,
    val hasVideo: Boolean,
    val movie: FollowStockEntryArticleMovie?
) : FollowStockEntry(fsbucket, fsopti, fsranktp, fsinfo, title, url), Serializable {

    companion object {
        private const val serialVersionUID = -103L
    }

    fun hasPlayableVideo(): Boolean {
        // Copying the property into a local val lets the compiler smart-cast it after the null
        // checks.
        val movie = this.movie

        // A null movie, a null duration or a null player type gives false, and hasVideo is not
        // consulted.
        return if (movie?.duration == null || movie.playerType == null) {
            false
        }
        else {
            // Example: a duration of 0 gives false, and so does a duration of 30 whose player type
            // maps to UNKNOWN.
            movie.duration != 0 && VideoPlayerType.of(movie.playerType) != VideoPlayerType.UNKNOWN
        }
    }
}
