/*
 * Wraps a card type string in a serializable value object; the companion constants name known
 * types, but any string can be stored.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowStockCardType(
    val value: String
) : Serializable {
    companion object {
        private const val serialVersionUID: Long = -52

        const val ARTICLE = "article"
        const val EDIT = "edit"
        const val SPORTS_GAME_DETAIL = "sports_game_detail"
    }
}
