/*
 * Adapts a RelatedWordClickHandler into a no-argument callback that triggers a reload.
 */
package jp.co.weltalin.android.yjtop.trend

import jp.co.weltalin.android.yjtop.trend.compose.RelatedWordClickHandler

internal class RelatedWordReloadAction(
    private val handler: RelatedWordClickHandler
) : () -> Unit {
    override fun invoke() {
        handler.reload()
    }
}
