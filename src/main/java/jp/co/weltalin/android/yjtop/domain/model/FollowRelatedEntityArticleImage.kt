/*
 * Carries an article image's URL, width and height; any of them may be null, so callers check
 * each.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowRelatedEntityArticleImage(
    val url: String?,
    val width: Int?,
    val height: Int?
) : Serializable {
    companion object {
        private const val serialVersionUID = 1187298151240192934L
    }
}
