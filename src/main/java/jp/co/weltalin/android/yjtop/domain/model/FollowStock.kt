/*
 * Wraps the follow module's entity list with paging flags and derives display decisions from it:
 * whether the module shows, whether a followed theme exists, and how many cards of height to
 * reserve.
 */
package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * フォローエンティティのデータモデル
 * @see AbstractFollowStockEntity
 */
data class FollowStock(
    val existMoreFollowedEntity: Boolean,
    val updateTime: Long,
    val fsbucket: String,
    val fspinfo: String,
    val entity: List<AbstractFollowStockEntity>
) : Serializable {

    companion object {
        /** 表示数1~4種類のフォローエンティティ */
        const val MAX_CARD_COUNT = 4

        private const val serialVersionUID = -26L

        /**
         * Instance with no entities, so showModule returns false for it.
         */
        fun createEmpty() = FollowStock(
            existMoreFollowedEntity = false,
            updateTime = 0L,
            fsbucket = "",
            fspinfo = "",
            entity = emptyList()
        )
    }

    fun hasSummary(): Boolean {
        return entity.filterIsInstance<FollowStockSummaryEntity>().any()
    }

    /**
     * フォロー中のテーマエンティティが1つでもあるかを返す
     */
    fun hasFollow(): Boolean {
        return entity.filterIsInstance<FollowStockThemeEntity>().any { it.isFollow }
    }

    fun showModule(): Boolean {
        return entity.isNotEmpty()
    }

    /**
     * 表示モジュールの高さを算出するためにカードの必要数を返す
     */
    fun maxCardCountForHeight(): Int =
        if (hasFollow() && !existMoreFollowedEntity) {
            // hasFollow guarantees at least one entity, so the maximum exists; for example,
            // entities needing 2 and 3 cards give 3.
            entity.map { it.cardCountForHeight() }.maxOrNull() ?: throw NoSuchElementException()
        } else {
            // More followed entities exist, or none is followed, so the fixed cap of 4 cards is
            // reserved.
            MAX_CARD_COUNT
        }
}
