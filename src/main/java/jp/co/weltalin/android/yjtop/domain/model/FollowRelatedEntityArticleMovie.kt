/*
 * Serializable value holding a movie's optional duration and player type, either of which may be
 * null.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowRelatedEntityArticleMovie(
    val duration: Int?,
    val playerType: String?
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = 2459927977010341337
    }
}
