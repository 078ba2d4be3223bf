/*
 * Holds a movie's duration and player type string, both nullable; hasPlayableVideo treats either
 * null as unplayable.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockEntryArticleMovie(
    val duration: Int?,
    val playerType: String?
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = -8407320011892577622L
    }
}
