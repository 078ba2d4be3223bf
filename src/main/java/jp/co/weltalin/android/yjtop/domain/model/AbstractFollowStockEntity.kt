package jp.co.weltalin.android.yjtop.domain.model

import java.io.Serializable

/**
 * One entity of the follow-stock module (a followed theme, or the summary of the latest news of
 * all followed themes) with its cards. [subText] says what the line under the name shows.
 */
abstract class AbstractFollowStockEntity(
    open val entityIndex: Int,
    open val image: FollowStockEntityImage,
    open val subText: SubText,
    open val updateTime: Long,
    open val name: String,
    open val fsbucket: String,
    open val fsopti: String,
    open val fsretrtp: String,
    open val fsranktp: String,
    open val fsinfo: String,
    open val card: List<FollowStockCard>
) : Serializable {

    enum class SubText {
        /** Nothing under the name. */
        NONE,
        /** The theme has news the user has not seen. */
        NEW_ARRIVAL,
        /** The number of followers. */
        FOLLOW_NUM,
        /** The summary entity's caption. */
        SUMMARY_INFO
    }

    // An XLARGE thumbnail card takes two slots.
    private val cardCountForCompletion: Int
        get() = card.count {
            (it.entry as? FollowStockEntryEdit)?.thumbnail?.type == FollowStockEntryEditThumbnail.EditThumbnailType.XLARGE
        } + card.size

    /** Slots the entity needs: its cards, plus one for the completion card when it has fewer than four. */
    fun cardCountForHeight(): Int = if (needCompletion()) cardCountForCompletion + 1 else cardCountForCompletion

    fun needCompletion(): Boolean = cardCountForCompletion < FollowStock.MAX_CARD_COUNT

    companion object {
        private const val serialVersionUID = 1L
    }
}
