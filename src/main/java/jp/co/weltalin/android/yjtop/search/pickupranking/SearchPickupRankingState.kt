package jp.co.weltalin.android.yjtop.search.pickupranking

/** What the search screen's pickup ranking shows: the words, their update time ("H:mm"), and whether it is shown (words, asked for, keyboard up). */
data class SearchPickupRankingState(
    val updateTime: String,
    val itemList: List<SearchPickupRankingItemModel>,
    val isVisible: Boolean = false,
    val isKeyboardVisible: Boolean = false,
) {
    companion object {
        fun initial() = SearchPickupRankingState("", emptyList())
    }
}

/** A word of the ranking at its zero-based [index]; a tap is handed to [onClick]. */
data class SearchPickupRankingItemModel(
    val index: Int,
    val keyword: String,
    val onClick: (SearchPickupRankingItemModel) -> Unit,
) {
    /** The rank shown and logged (1 for the first word). */
    val rank: Int get() = index + 1
}
