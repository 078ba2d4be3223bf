/*
 * Pairs a thumbnail URL with its size kind, and is Serializable so it can be stored inside a
 * serialized FollowStockEntryEdit.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockEntryEditThumbnail(val url: String, val type: EditThumbnailType) : Serializable {

    enum class EditThumbnailType {
        SMALL,
        LARGE,
        XLARGE,
        UNKNOWN
    }

    companion object {
        private const val serialVersionUID: Long = 4744287312217874714L
    }
}
