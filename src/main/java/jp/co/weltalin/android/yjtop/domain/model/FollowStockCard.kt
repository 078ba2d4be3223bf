/*
 * Serializable model of one follow card: the entity id, an optional update time, its follow status
 * and its entry.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * フォローカードのデータモデル
 */
data class FollowStockCard(
    val entityId: String,
    val updateTime: Long?,
    val isFollow: Boolean,
    val entry: FollowStockEntry
) : Serializable {

    companion object {
        private const val serialVersionUID = -20360L
    }

}
