/*
 * Serializable edit item with a required url, title, id and thumbnail, plus a subtitle and related
 * service that may be null.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowRelatedEntityEdit(
    val url: String,
    val title: String,
    val subTitle: String?,
    val relatedService: String?,
    val id: String,
    val thumbnail: FollowRelatedEntityEditThumbnail
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = -8766699148372285412
    }
}
