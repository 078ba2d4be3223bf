/*
 * Holds one edited-article entry of the follow-stock feed. The shared tracking and display fields
 * go up to FollowStockEntry, while the id, an optional related service and a thumbnail stay here.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockEntryEdit(
    override val fsbucket: String,
    override val fsopti: String,
    override val fsranktp: String,
    override val fsinfo: String,
    override val url: String,
    override val title: String,
    val relatedService: String?,
    val id: String,
    val thumbnail: FollowStockEntryEditThumbnail
) : FollowStockEntry(fsbucket, fsopti, fsranktp, fsinfo, title, url), Serializable {
    companion object {
        /**
         * Java serialization checks this id, so changing it makes instances stored under the old
         * value fail to deserialize.
         */
        private const val serialVersionUID: Long = -87L
    }
}
