/*
 * Serializable value for one followed stock entity that weighs its cards for layout;
 * needCompletion and cardCountForHeight both read that weight, with the height count getting one
 * extra slot when completion is needed.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockEntity(
    val entityIndex: Int,
    val entityId: String,
    val name: String,
    val followNum: Int?,
    val isFollow: Boolean,
    val image: FollowStockEntityImage,
    val badge: Boolean,
    val updateTime: Long,
    val fsbucket: String,
    val fsopti: String,
    val fsretrtp: String,
    val fsranktp: String,
    val fsinfo: String,
    val card: List<FollowStockCard>,
    val searchThemeDetailUrl: String
) : Serializable {

    companion object {
        private const val serialVersionUID: Long = -4179032547038375752L
    }

    // XLARGE thumbnail cards count twice
    private val cardCountForCompletion: Int
        get() {
            return card.filter { (it.entry as? FollowStockEntryEdit)?.thumbnail?.type == FollowStockEntryEditThumbnail.EditThumbnailType.XLARGE }.size + card.size
        }

    fun cardCountForHeight(): Int {
        return if (needCompletion()) {
            cardCountForCompletion + 1
        } else {
            cardCountForCompletion
        }
    }

    /**
     * Example: two cards with one XLARGE edit thumbnail weigh 3, below 4, so completion applies
     * and cardCountForHeight returns 4; an empty list weighs 0 and also needs it.
     */
    fun needCompletion(): Boolean = cardCountForCompletion < 4
}
