/*
 * Serializable thumbnail that pairs an image url with a size type from a fixed enum.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowRelatedEntityEditThumbnail(
    val url: String,
    val type: EditThumbnailType
) : Serializable {

    /**
     * Reordering these constants changes their ordinals; SMALL is 0.
     */
    enum class EditThumbnailType {
        SMALL,
        LARGE,
        XLARGE,
        UNKNOWN
    }

    companion object {
        private const val serialVersionUID: Long = -621206726637702127
    }
}
