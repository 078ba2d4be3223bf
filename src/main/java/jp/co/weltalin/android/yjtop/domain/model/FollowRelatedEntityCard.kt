/*
 * Serializable card that pairs a type tag and an optional update time with its entry content.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

data class FollowRelatedEntityCard(
    val type: CardType,
    val updateTime: Long?,
    val entry: FollowRelatedEntityEntry
) : Serializable {

    enum class CardType constructor(val value: String) {
        EDIT("edit"),
        ARTICLE("article"),
        SPORTS_GAME_DETAIL("sports_game_detail"),
        UNKNOWN("")
    }

    companion object {
        /**
         * Changing this fixed ID stops previously serialized cards from deserializing.
         */
        private const val serialVersionUID: Long = -2833318044261496526
    }

}
