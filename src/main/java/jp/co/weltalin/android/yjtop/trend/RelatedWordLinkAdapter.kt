/*
 * Adapts the click handler into a (String) -> Unit function, forwarding each query to its
 * bottom-sheet related-word method.
 */
package jp.co.weltalin.android.yjtop.trend

import jp.co.weltalin.android.yjtop.trend.compose.RelatedWordClickHandler

internal class RelatedWordLinkAdapter(
    private val handler: RelatedWordClickHandler,
) : (String) -> Unit {
    override fun invoke(query: String) {
        handler.clickBottomSheetRelatedWord(query)
    }
}
