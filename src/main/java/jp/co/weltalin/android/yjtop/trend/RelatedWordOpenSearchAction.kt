/*
 * Adapts a RelatedWordClickHandler into a no-argument callback that opens search.
 */
package jp.co.weltalin.android.yjtop.trend

import jp.co.weltalin.android.yjtop.trend.compose.RelatedWordClickHandler

internal class RelatedWordOpenSearchAction(
    private val handler: RelatedWordClickHandler
) : () -> Unit {
    override fun invoke() {
        handler.openSearch()
    }
}
